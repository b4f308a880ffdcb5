package net.obvolio.photogo.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the view it is set on with one finger and zooms it with two, through the view's x, y
 * and scale.
 */
public class ImageTouchListener implements View.OnTouchListener {
    private float lastX = Float.NaN, lastY = Float.NaN;
    private float lastSpan;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(view, event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on screen may be another one, so the drag starts again from it.
                lastSpan = 0;
                lastX = Float.NaN;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float span = span(view, event);
                    if (lastSpan > 0) {
                        view.setScaleX(view.getScaleX() * span / lastSpan);
                        view.setScaleY(view.getScaleY() * span / lastSpan);
                    }
                    lastSpan = span;
                } else {
                    if (!Float.isNaN(lastX)) {
                        view.setX(view.getX() + event.getRawX() - lastX);
                        view.setY(view.getY() + event.getRawY() - lastY);
                    }
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
        }
        return true;
    }

    // Distance between the first two fingers on screen: the event's coordinates are the view's
    // own, so they are multiplied by its scale.
    private static float span(View view, MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy) * view.getScaleX();
    }
}
