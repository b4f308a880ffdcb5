package net.obvolio.photogo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

/**
 * A collage cell's frame. Its children show only inside the mask drawable (where it is opaque)
 * and inside a rectangle with the set corner radius. The border drawable is drawn over them, and
 * a focused frame gets a coloured outline.
 */
public class MaskFrameView extends RelativeLayout {
    public Drawable maskDrawable;
    public Drawable borderDrawable;
    private int cornerRadius;
    private boolean focusMark;
    private final Path clipPath = new Path();
    private final Paint maskPaint = new Paint();
    private final Paint focusPaint = new Paint();

    public MaskFrameView(Context context) {
        super(context);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        focusPaint.setStyle(Paint.Style.STROKE);
        focusPaint.setStrokeWidth(6);
        focusPaint.setColor(Color.rgb(0, 188, 212));
    }

    public void setMaskResource(int resId) {
        maskDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    /**
     * Radius in pixels; 0 is square corners. The caller invalidates.
     */
    public void setCornerRadius(int radius) {
        cornerRadius = radius;
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        focusMark = focusable;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int count = canvas.save();
        if (cornerRadius > 0) {
            clipPath.reset();
            clipPath.addRoundRect(0, 0, width, height, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        if (maskDrawable != null) {
            canvas.saveLayer(0, 0, width, height, null);
            super.dispatchDraw(canvas);
            canvas.saveLayer(0, 0, width, height, maskPaint);
            maskDrawable.setBounds(0, 0, width, height);
            maskDrawable.draw(canvas);
        } else {
            super.dispatchDraw(canvas);
        }
        canvas.restoreToCount(count);
        if (borderDrawable != null) {
            borderDrawable.setBounds(0, 0, width, height);
            borderDrawable.draw(canvas);
        }
        if (focusMark)
            canvas.drawRect(3, 3, width - 3, height - 3, focusPaint);
    }
}
