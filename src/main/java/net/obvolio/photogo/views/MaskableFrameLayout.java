package net.obvolio.photogo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that draws its children onto its mask. With mode 5 (PorterDuff SRC_IN) they show
 * only where the mask is opaque. Without a mask it draws as a plain FrameLayout.
 */
public class MaskableFrameLayout extends FrameLayout {
    public Drawable currentMask;
    // currentMask drawn at this view's size; redrawn when the size changes.
    public Bitmap cachedMask;
    private final Paint childrenPaint = new Paint();

    public MaskableFrameLayout(Context context) {
        super(context);
    }

    public MaskableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * mode is the ordinal of the PorterDuff.Mode the children are drawn onto the mask with. A
     * bitmap drawable without a bitmap (an image that failed to load) counts as no mask.
     */
    public void setMask(Drawable mask, int mode) {
        boolean empty = mask instanceof BitmapDrawable && ((BitmapDrawable) mask).getBitmap() == null;
        currentMask = empty ? null : mask;
        cachedMask = null;
        childrenPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.values()[mode]));
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (currentMask == null || width == 0 || height == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        if (cachedMask == null || cachedMask.getWidth() != width || cachedMask.getHeight() != height) {
            cachedMask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            currentMask.setBounds(0, 0, width, height);
            currentMask.draw(new Canvas(cachedMask));
        }
        int count = canvas.saveLayer(0, 0, width, height, null);
        canvas.drawBitmap(cachedMask, 0, 0, null);
        canvas.saveLayer(0, 0, width, height, childrenPaint);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(count);
    }
}
