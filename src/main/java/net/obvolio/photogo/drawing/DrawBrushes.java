package net.obvolio.photogo.drawing;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;

import net.obvolio.photogo.R;

/**
 * The brushes, doodles and erasers the paint panel offers. Sizes are in dp, returned in pixels.
 */
public class DrawBrushes {
    private static final int[] BRUSH_ICONS = {R.drawable.draw_brush_1, R.drawable.draw_brush_2,
            R.drawable.draw_brush_3, R.drawable.draw_brush_4};
    private static final int[] BRUSH_SIZES = {4, 8, 14, 22};
    private static final int[] DOODLE_ICONS = {R.drawable.draw_doodle_1, R.drawable.draw_doodle_2,
            R.drawable.draw_doodle_3, R.drawable.draw_doodle_4};

    /**
     * mode 0: line brushes of growing width; mode 1: doodles, which stamp their icon.
     */
    public static ArrayList<Brush> getBrushes(Context context, int mode) {
        float density = context.getResources().getDisplayMetrics().density;
        ArrayList<Brush> brushes = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            if (mode == 1)
                brushes.add(new Brush(i, Brush.STAMP, Color.BLACK, 24 * density, DOODLE_ICONS[i]));
            else
                brushes.add(new Brush(i, Brush.STROKE, Color.BLACK, BRUSH_SIZES[i] * density, BRUSH_ICONS[i]));
        }
        return brushes;
    }

    public static Brush[] getErasers(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return new Brush[]{new Brush(0, Brush.ERASE, Color.TRANSPARENT, 24 * density, R.drawable.draw_eraser)};
    }

    /**
     * The line brushes as an array; the strips index it by position.
     */
    public static Brush[] getBrushArray(Context context) {
        return getBrushes(context, 0).toArray(new Brush[0]);
    }
}
