/*
 * Setters set the brush, size scale, alpha and colours, and onTouchEvent turns finger moves into a
 * Path. Finished strokes, stamps and erasing are painted through strokesCanvas into the strokes
 * bitmap. onDraw then draws the background colour, that bitmap and any line still in progress.
 * Touches are ignored until onSizeChanged has created the bitmap at a non-zero size and a brush
 * has been set.
 */
package net.obvolio.photogo.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drawing surface over the photo. While active, a finger draws with the current brush, size
 * scale, alpha and colour; while inactive, touches pass through to the views below. Finished
 * strokes are kept in a transparent bitmap the size of the view, drawn over the background colour.
 */
public class PaintView extends View {
    private Bitmap strokes;
    private Canvas strokesCanvas;
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Brush brush;
    private Bitmap stamp;
    private float sizeScale = 1f;
    private int alpha = 255;
    private int color = Color.BLACK;
    private int bgColor = Color.TRANSPARENT;
    private boolean active;
    private float lastX, lastY;

    public PaintView(Context context) {
        super(context);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setBrush(Brush brush) {
        this.brush = brush;
        // The stamp bitmap is decoded once per brush change and only for STAMP brushes; drawStamp
        // returns early while it is null.
        stamp = brush.brushType == Brush.STAMP ? BitmapFactory.decodeResource(getResources(), brush.icons[0]) : null;
    }

    public void setDrawingScaledSize(float sizeScale) {
        this.sizeScale = sizeScale;
    }

    /**
     * 0 is transparent, 1 opaque.
     */
    public void setDrawingAlpha(float alpha) {
        // For example, 0.5 gives 127; preparePaint multiplies this with the colour's own alpha.
        this.alpha = (int) (alpha * 255);
    }

    public void setDrawingColor(int color) {
        this.color = color;
    }

    public void setDrawingBgColor(int color) {
        bgColor = color;
        invalidate();
    }

    public void clear() {
        if (strokes != null)
            strokes.eraseColor(Color.TRANSPARENT);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Bitmap.createBitmap throws on a zero width or height, so the old bitmap and canvas are
        // kept until a real size arrives.
        if (w == 0 || h == 0)
            return;
        Bitmap old = strokes;
        strokes = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        strokesCanvas = new Canvas(strokes);
        // Old strokes are copied in at the top-left, so a resize keeps them unscaled and cuts off
        // whatever falls outside the new size.
        if (old != null)
            strokesCanvas.drawBitmap(old, 0, 0, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(bgColor);
        if (strokes != null)
            canvas.drawBitmap(strokes, 0, 0, null);
        // A line in progress is drawn here and goes into the bitmap when the finger lifts.
        if (brush != null && brush.brushType == Brush.STROKE)
            canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the event go to the views below; strokesCanvas stays null until the
        // first non-zero size.
        if (!active || brush == null || strokesCanvas == null)
            return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The paint is configured only at finger-down, so setter calls made mid-gesture
                // apply from the next stroke.
                preparePaint();
                path.reset();
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                if (brush.brushType == Brush.STAMP)
                    drawStamp(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                if (brush.brushType == Brush.ERASE) {
                    // The eraser clears straight into the bitmap on every move, because onDraw
                    // draws the live path only for STROKE; redrawing the whole path from the down
                    // point is harmless since clearing twice changes nothing.
                    strokesCanvas.drawPath(path, paint);
                } else if (brush.brushType == Brush.STAMP
                        && Math.hypot(x - lastX, y - lastY) >= brush.size * sizeScale) {
                    drawStamp(x, y);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Stamps are already in the bitmap; a STROKE line is committed here, and an ERASE
                // path is cleared once more.
                if (brush.brushType != Brush.STAMP)
                    strokesCanvas.drawPath(path, paint);
                path.reset();
                break;
        }
        invalidate();
        return true;
    }

    private void preparePaint() {
        paint.setXfermode(brush.brushType == Brush.ERASE ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(brush.size * sizeScale);
        paint.setColor(color);
        // For example, an opaque colour with drawing alpha 127 gives 127, and a colour alpha of
        // 128 gives 128 * 127 / 255 = 63.
        paint.setAlpha(Color.alpha(color) * alpha / 255);
    }

    // Doodles keep their own colours; only the alpha applies.
    private void drawStamp(float x, float y) {
        if (stamp == null)
            return;
        // For example, a 48 px stamp gives half = 24, so a 48 by 48 rectangle is centred on the
        // finger.
        int half = (int) (brush.size * sizeScale / 2);
        strokesCanvas.drawBitmap(stamp, null, new Rect((int) x - half, (int) y - half, (int) x + half, (int) y + half), paint);
    }
}
