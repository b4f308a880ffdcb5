// Stand-in for ZoomIconEvent of the StickerView library (com.xiaopo.flying.sticker): dragging the icon scales and
// rotates the current sticker about its centre.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public class ZoomIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        stickerView.zoomAndRotateCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        StickerView.OnStickerOperationListener listener = stickerView.getOnStickerOperationListener();
        if (listener != null && stickerView.getCurrentSticker() != null) listener.onStickerZoomFinished(stickerView.getCurrentSticker());
    }
}
