package net.obvolio.photogo.util;

import android.view.View;

public class LayoutUtils {

    /**
     * Sets the view's layout params again, so a width or height changed in place is laid out.
     * With redraw the view is also invalidated.
     */
    public static void applyLayout(View view, boolean redraw) {
        view.setLayoutParams(view.getLayoutParams());
        if (redraw)
            view.invalidate();
    }
}
