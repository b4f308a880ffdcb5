// Stand-in for StickerView of the StickerView library (com.xiaopo.flying.sticker): a FrameLayout that draws its
// stickers over its children; one finger drags a sticker, two fingers (or the zoom icon) scale and rotate it,
// corner icons of the current sticker run their events, and the listener hears what happened.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {
    public static final int FLIP_HORIZONTALLY = 1;
    public static final int FLIP_VERTICALLY = 2;

    private static final int NONE = 0, DRAG = 1, ZOOM = 2, ICON = 3;

    private final List<Sticker> stickers = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();
    private final PointF mid = new PointF();
    private Sticker currentSticker;
    private BitmapStickerIcon currentIcon;
    private boolean showIcons = true, showBorder = true;
    private OnStickerOperationListener listener;
    private int mode = NONE;
    private float downX, downY, oldDistance, oldRotation;
    private boolean moved;
    private Sticker lastClicked;
    private long lastClickTime;

    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        /** A touch went down on no sticker and no icon; the current sticker is unselected. */
        void onStickerTouchOutside();
    }

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    public OnStickerOperationListener getOnStickerOperationListener() {
        return listener;
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /** Adds the sticker at the centre, scaled down to half the view if it is bigger. */
    public StickerView addSticker(Sticker sticker) {
        float scale = 1;
        // Before layout, when the size is 0, this stub adds the sticker unscaled with its top-left
        // at minus half its size, while the library waits for layout. This stub also only shrinks,
        // while the library always scales to half of the view's fit: a 200x100 sticker in a
        // 1000x800 view stays 200x100 at (400, 350) here, but becomes 500x250 in the library.
        if (getWidth() > 0 && getHeight() > 0)
            scale = Math.min(1f, Math.min(getWidth() / (float) sticker.getWidth(), getHeight() / (float) sticker.getHeight()) / 2);
        int width = Math.round(sticker.getWidth() * scale), height = Math.round(sticker.getHeight() * scale);
        return addSticker(sticker, (getWidth() - width) / 2, (getHeight() - height) / 2, width, height, 1, 1, 0);
    }

    /**
     * Adds the sticker with its top-left at (left, top), sized width x height, turned by angle degrees about its
     * centre; signX / signY of -1 mirror it on that axis, 1 leaves it as is.
     */
    public StickerView addSticker(Sticker sticker, int left, int top, int width, int height, int signX, int signY, int angle) {
        Matrix matrix = sticker.getMatrix();
        matrix.setScale(width / (float) sticker.getWidth(), height / (float) sticker.getHeight());
        matrix.postRotate(angle, width / 2f, height / 2f);
        matrix.postTranslate(left, top);
        sticker.flippedHorizontally = signX < 0;
        sticker.flippedVertically = signY < 0;
        stickers.add(sticker);
        currentSticker = sticker;
        if (listener != null) listener.onStickerAdded(sticker);
        invalidate();
        return this;
    }

    /** Puts the sticker in the current sticker's place, with its position, size, angle and flips. */
    public boolean replace(Sticker sticker) {
        if (currentSticker == null) return false;
        sticker.getMatrix().set(currentSticker.getMatrix());
        sticker.flippedHorizontally = currentSticker.flippedHorizontally;
        sticker.flippedVertically = currentSticker.flippedVertically;
        stickers.set(stickers.indexOf(currentSticker), sticker);
        currentSticker = sticker;
        invalidate();
        return true;
    }

    public boolean remove(Sticker sticker) {
        if (!stickers.remove(sticker)) return false;
        if (sticker == currentSticker) currentSticker = null;
        if (listener != null) listener.onStickerDeleted(sticker);
        invalidate();
        return true;
    }

    public boolean removeCurrentSticker() {
        return remove(currentSticker);
    }

    public void flipCurrentSticker(int direction) {
        if (currentSticker == null) return;
        // This stub only toggles the flags, which Sticker.draw applies, while the library also
        // mirrors the sticker's matrix about its centre, so there getMatrix reflects the flip.
        if ((direction & FLIP_HORIZONTALLY) != 0) currentSticker.flippedHorizontally = !currentSticker.flippedHorizontally;
        if ((direction & FLIP_VERTICALLY) != 0) currentSticker.flippedVertically = !currentSticker.flippedVertically;
        if (listener != null) listener.onStickerFlipped(currentSticker);
        invalidate();
    }

    /** Scales and turns the current sticker about its centre as the touch moved away from where the icon went down. */
    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        if (currentSticker == null) return;
        float scale = distance(mid.x, mid.y, event.getX(), event.getY()) / oldDistance;
        Matrix matrix = currentSticker.getMatrix();
        matrix.set(downMatrix);
        matrix.postScale(scale, scale, mid.x, mid.y);
        matrix.postRotate(rotation(mid.x, mid.y, event.getX(), event.getY()) - oldRotation, mid.x, mid.y);
        invalidate();
    }

    public void setShowIcons(boolean showIcons) {
        this.showIcons = showIcons;
        invalidate();
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) sticker.draw(canvas);
        if (currentSticker == null) return;
        float[] c = currentSticker.getMappedCorners();
        if (showBorder) canvas.drawLines(new float[]{c[0], c[1], c[2], c[3], c[2], c[3], c[6], c[7], c[6], c[7], c[4], c[5], c[4], c[5], c[0], c[1]}, borderPaint);
        if (showIcons) for (BitmapStickerIcon icon : icons) {
            icon.getMatrix().setTranslate(c[icon.gravity * 2] - icon.getWidth() / 2f, c[icon.gravity * 2 + 1] - icon.getHeight() / 2f);
            icon.draw(canvas);
        }
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (currentSticker == null) return null;
        for (BitmapStickerIcon icon : icons) if (icon.contains(x, y)) return icon;
        return null;
    }

    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) if (stickers.get(i).contains(x, y)) return stickers.get(i);
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) return false;
        if (findIcon(event.getX(), event.getY()) != null || findSticker(event.getX(), event.getY()) != null) return true;
        currentSticker = null;
        if (listener != null) listener.onStickerTouchOutside();
        invalidate();
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                currentIcon = findIcon(downX, downY);
                if (currentIcon != null) {
                    mode = ICON;
                    mid.set(currentSticker.getMappedCenter());
                    oldDistance = distance(mid.x, mid.y, downX, downY);
                    oldRotation = rotation(mid.x, mid.y, downX, downY);
                    downMatrix.set(currentSticker.getMatrix());
                    currentIcon.onActionDown(this, event);
                    return true;
                }
                currentSticker = findSticker(downX, downY);
                if (currentSticker == null) return false;
                mode = DRAG;
                downMatrix.set(currentSticker.getMatrix());
                if (listener != null) listener.onStickerTouchedDown(currentSticker);
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (currentSticker == null || mode == ICON || event.getPointerCount() != 2) break;
                mode = ZOOM;
                mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                oldDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                oldRotation = rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                downMatrix.set(currentSticker.getMatrix());
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == ICON) {
                    currentIcon.onActionMove(this, event);
                } else if (mode == DRAG) {
                    moved |= distance(downX, downY, event.getX(), event.getY()) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    if (!moved) break;
                    currentSticker.getMatrix().set(downMatrix);
                    currentSticker.getMatrix().postTranslate(event.getX() - downX, event.getY() - downY);
                } else if (mode == ZOOM && event.getPointerCount() >= 2) {
                    float scale = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) / oldDistance;
                    Matrix matrix = currentSticker.getMatrix();
                    matrix.set(downMatrix);
                    matrix.postScale(scale, scale, mid.x, mid.y);
                    matrix.postRotate(rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) - oldRotation, mid.x, mid.y);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == ZOOM && currentSticker != null && listener != null) listener.onStickerZoomFinished(currentSticker);
                if (mode == ZOOM) mode = NONE;
                break;
            case MotionEvent.ACTION_UP:
                if (mode == ICON) {
                    currentIcon.onActionUp(this, event);
                } else if (mode == DRAG && currentSticker != null && listener != null) {
                    if (moved) {
                        listener.onStickerDragFinished(currentSticker);
                    } else {
                        listener.onStickerClicked(currentSticker);
                        if (currentSticker == lastClicked && event.getEventTime() - lastClickTime <= ViewConfiguration.getDoubleTapTimeout()) {
                            listener.onStickerDoubleTapped(currentSticker);
                            lastClicked = null;
                        } else {
                            lastClicked = currentSticker;
                            lastClickTime = event.getEventTime();
                        }
                    }
                }
                mode = NONE;
                invalidate();
                break;
        }
        return true;
    }

    private static float distance(float x0, float y0, float x1, float y1) {
        return (float) Math.hypot(x1 - x0, y1 - y0);
    }

    private static float rotation(float x0, float y0, float x1, float y1) {
        return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }
}
