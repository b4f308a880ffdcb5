/*
 * Draws a preview strip for a brush: ten copies of a drawable resource along the top edge, each
 * scaled to a square of the current size, stepped by the current spacing and blended at the
 * current opacity. Each setter stores one value and requests a redraw, and onDraw reads all four
 * values.
 */
package net.obvolio.photogo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.obvolio.photogo.R;

public class BrushSampleView extends View {
    private Paint paint;
    private int sampleResId = R.drawable.brush_01_gb45;
    private float brushSize = 15, spacing = 10, opacity = 0.5f;

    public BrushSampleView(Context context) {
        this(context, null);
    }

    public BrushSampleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrushSampleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    void initPaint(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    public void setSample(int resId){
        this.sampleResId = resId;
        // postInvalidate only queues a redraw, so the setters can be called off the UI thread; the
        // new value appears on the next onDraw.
        postInvalidate();
    }

    public void setSize(float newSize){
        brushSize = newSize;
        postInvalidate();
    }

    public void setSpacing(float newSpacing){
        spacing = newSpacing;
        postInvalidate();
    }

    public void setOpacity(float newOpacity){
        opacity = newOpacity;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The resource is decoded again on every draw, so a changed sampleResId takes effect with
        // no extra state.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), sampleResId);
        float x = 0, y = 0;
        // Opacity in 0..1 is mapped to alpha 0..255 and truncated, so 0.5 gives 127.
        paint.setAlpha((int) (opacity * 255));
        // Ten copies along the top edge, each brushSize square and shifted right by spacing;
        // spacing 10 puts the last at x = 90.
        for (int i = 0; i < 10; i++) {
            canvas.drawBitmap(bitmap, null, new RectF(x, y, x + brushSize, y + brushSize), paint);
            x += spacing;
        }
    }
}
