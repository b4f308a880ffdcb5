/*
 * Exercises the paint panel of DashActivity by dragging across the root view and counting painted
 * pixels in columns of paint_view's bitmap. Three horizontal lines, at a quarter, a half and three
 * quarters of the height, let one bitmap compare the palette colour, the widest brush and the size
 * and opacity sliders. The eraser, a doodle stamp and the trash button then act on the same
 * drawing, so the steps depend on their order.
 */
package net.obvolio.photogo.components;

import static net.obvolio.photogo.activities.DashActivityTest.drag;
import static net.obvolio.photogo.activities.DashActivityTest.draw;
import static net.obvolio.photogo.activities.DashActivityTest.startDash;
import static net.obvolio.photogo.activities.DashActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.obvolio.photogo.R;
import net.obvolio.photogo.activities.DashActivity;
import net.obvolio.photogo.activities.DashActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintComponentTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = DashActivityTest.serve();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // How many pixels of the column at x, from y0 to y1, are painted
    static int painted(Bitmap paint, int x, int y0, int y1) {
        // y0 is inclusive and y1 exclusive, and any nonzero alpha counts, so faint edge pixels add
        // to the thickness.
        int count = 0;
        for (int y = y0; y < y1; y++)
            if (Color.alpha(paint.getPixel(x, y)) > 0) count++;
        return count;
    }

    @Test
    public void brushesColoursSizeOpacityEraserDoodlesAndClear() throws Exception {
        DashActivity activity = startDash();
        PaintComponent panel = activity.paintComponent;
        View canvas = activity.findViewById(R.id.root);
        View paintView = activity.findViewById(R.id.paint_view);
        activity.findViewById(R.id.paint_btn).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        ViewGroup brushes = panel.findViewById(R.id.brushes_layout);
        // The brush row is expected to hold four brushes.
        assertEquals(4, brushes.getChildCount());
        // Pixel sizes of paint_view; drag takes fractions of the root view, while pixels are read
        // from paint_view.
        int w = paintView.getWidth(), h = paintView.getHeight();

        // a line across the first quarter in the palette's colour
        panel.findViewById(R.id.paint_color_btn).performClick();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.colors_nav).getVisibility());
        ViewGroup swatch = (ViewGroup) ((ViewGroup) panel.findViewById(R.id.colors_layout)).getChildAt(3);
        // The swatch's first child, not the swatch itself, is what selects the colour.
        swatch.getChildAt(0).performClick();
        int color = Color.parseColor(activity.getResources().getStringArray(R.array.colors)[2]);
        drag(canvas, 0.1f, 0.25f, 0.9f, 0.25f);
        // The middle of the first line must equal the parsed colour exactly.
        assertEquals(color, draw(paintView).getPixel(w / 2, h / 4));

        // the widest brush draws a wider line than the first
        panel.findViewById(R.id.paint_brush_btn).performClick();
        brushes.getChildAt(3).performClick();
        drag(canvas, 0.1f, 0.5f, 0.9f, 0.5f);
        Bitmap paint = draw(paintView);
        // narrow counts the first line in the band above 3/8 of the height, and wide counts the
        // second line between 3/8 and 5/8. With h of 800, the bands are rows 0 to 299 and 300 to
        // 499.
        int narrow = painted(paint, w / 2, 0, h * 3 / 8), wide = painted(paint, w / 2, h * 3 / 8, h * 5 / 8);
        // The widest brush must paint more than twice the first line's thickness.
        assertTrue(wide > narrow * 2);

        // the size and opacity dialog: a thinner, see-through line
        panel.findViewById(R.id.paint_sliders_btn).performClick();
        final MaterialDialog sliders = (MaterialDialog) ShadowDialog.getLatestDialog();
        final SeekBar size = sliders.getCustomView().findViewById(R.id.size_seek);
        SeekBar opacity = sliders.getCustomView().findViewById(R.id.opacity_seek);
        waitUntil(() -> size.getWidth() > 0);
        // Drags the size bar from 80 % to 40 %, and the opacity bar from its right end to 40 %,
        // lowering both.
        drag(size, 0.8f, 0.5f, 0.4f, 0.5f);
        drag(opacity, 1f, 0.5f, 0.4f, 0.5f);
        sliders.getActionButton(DialogAction.POSITIVE).performClick();
        drag(canvas, 0.1f, 0.75f, 0.9f, 0.75f);
        paint = draw(paintView);
        // The third line, counted in the band from 5/8 to 7/8, must be under three quarters of the
        // wide line's thickness.
        assertTrue(painted(paint, w / 2, h * 5 / 8, h * 7 / 8) < wide * 3 / 4);
        // Expected alpha is 255 × (progress + 10) / 100, within 3. For example, progress 30 gives
        // 255 × 40 / 100 = 102.
        assertEquals(255 * (opacity.getProgress() + 10) / 100, Color.alpha(paint.getPixel(w / 2, h * 3 / 4)), 3);

        // the eraser clears the lines where it goes
        panel.findViewById(R.id.paint_eraser_btn).performClick();
        // A vertical stroke down the middle, from 5 % to 95 % of the height, crossing all three
        // lines.
        drag(canvas, 0.5f, 0.05f, 0.5f, 0.95f);
        paint = draw(paintView);
        // The centre column is fully cleared, while the column at an eighth of the width, crossed
        // by the lines but not by the eraser, keeps paint.
        assertEquals(0, painted(paint, w / 2, 0, h));
        assertTrue(painted(paint, w / 8, 0, h) > 0);

        // a doodle stamps its picture along the path
        panel.findViewById(R.id.doodle_brush_btn).performClick();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.doodles_nav).getVisibility());
        ViewGroup doodles = panel.findViewById(R.id.doodles_layout);
        // Four doodles are expected. The second is stamped along the erased middle column, so any
        // paint found there comes from the stamp.
        assertEquals(4, doodles.getChildCount());
        doodles.getChildAt(1).performClick();
        drag(canvas, 0.5f, 0.4f, 0.5f, 0.6f);
        assertTrue(painted(draw(paintView), w / 2, 0, h) > 0);

        panel.findViewById(R.id.paint_trash_btn).performClick();
        paint = draw(paintView);
        // After trash, both the column the eraser missed and the middle column hold no painted
        // pixels.
        assertEquals(0, painted(paint, w / 8, 0, h) + painted(paint, w / 2, 0, h));
    }
}
