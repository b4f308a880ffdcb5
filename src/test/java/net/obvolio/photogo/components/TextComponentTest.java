/*
 * Drives the dash screen's text tool end to end under Robolectric with native graphics, so
 * assertions can read real drawn pixels. One test adds a text sticker through the input dialog,
 * edits its words, switches its font, recolours it with the colour picker, reopens its panel with
 * a double tap and removes it. A server from DashActivityTest.serve is started before each test
 * and stopped after it. Three static helpers do the fiddly steps: enter answers the latest input
 * dialog, textColor samples the sticker's drawn colour, and find searches a view tree.
 */
package net.obvolio.photogo.components;

import static net.obvolio.photogo.activities.DashActivityTest.draw;
import static net.obvolio.photogo.activities.DashActivityTest.settle;
import static net.obvolio.photogo.activities.DashActivityTest.startDash;
import static net.obvolio.photogo.activities.DashActivityTest.waitUntil;
import static net.obvolio.photogo.components.StickersComponentTest.at;
import static net.obvolio.photogo.components.StickersComponentTest.stickers;
import static net.obvolio.photogo.components.StickersComponentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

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
import yuku.ambilwarna.AmbilWarnaSquare;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextComponentTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = DashActivityTest.serve();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Answers whatever dialog opened last as if the user typed and confirmed. The cast throws
     * unless that dialog is a MaterialDialog, so call this only right after a click that opens a
     * text input.
     */
    static void enter(String text) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    // The colour of the text in the middle of the sticker (away from its corner icons) as the canvas draws it
    static int textColor(StickerView view, TextSticker sticker) {
        Bitmap drawn = draw(view);
        // The box runs from 3/8 to 5/8 of the sticker's width and height, with both corners passed
        // through at. For example, a 200 by 80 sticker gives local points (75, 30) and (125, 50).
        float[] from = at(sticker, sticker.getWidth() * 3 / 8f, sticker.getHeight() * 3 / 8f), to = at(sticker, sticker.getWidth() * 5 / 8f, sticker.getHeight() * 5 / 8f);
        int color = 0;
        // Scans columns, then rows. If no pixel in the box has any alpha, color stays 0 and the
        // result is 0xff000000, opaque black.
        for (int x = (int) from[0]; x < to[0]; x++)
            for (int y = (int) from[1]; y < to[1]; y++)
                if (Color.alpha(drawn.getPixel(x, y)) > Color.alpha(color)) color = drawn.getPixel(x, y);
        // Forces full alpha so the result can be compared with opaque constants such as
        // Color.BLACK.
        return color | 0xff000000;
    }

    /**
     * Depth-first, pre-order search. It returns the first view that is an instance of type
     * (subclasses included), or null if none is.
     */
    static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void addEditRecolourAndRemoveText() throws Exception {
        DashActivity activity = startDash();
        final TextEditView panel = activity.textComponent;
        StickerView stickerView = activity.findViewById(R.id.sticker_view);
        activity.findViewById(R.id.text_btn).performClick();
        enter("Hello");
        // The input dialog must add exactly one sticker.
        assertEquals(1, stickers(stickerView).size());
        TextSticker text = (TextSticker) stickers(stickerView).get(0);
        assertEquals("Hello", text.getText());
        assertEquals(View.VISIBLE, panel.getVisibility());
        // A new text sticker is drawn black.
        assertEquals(Color.BLACK, textColor(stickerView, text));

        panel.findViewById(R.id.change_text_btn).performClick();
        // The edit dialog opens prefilled with the sticker's current text.
        assertEquals("Hello", ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().getText().toString());
        enter("Goodbye");
        assertEquals("Goodbye", text.getText());

        final ViewGroup fonts = panel.findViewById(R.id.fonts_layout);
        panel.findViewById(R.id.text_font_btn).performClick();
        // The font list fills in later, so the test waits for its three entries rather than
        // reading them at once.
        waitUntil(() -> fonts.getChildCount() == 3);
        // The width is read before the click, so a changed measured width shows that the second
        // font was applied.
        int width = text.getWidth();
        fonts.getChildAt(1).performClick();
        waitUntil(() -> text.getWidth() != width);

        // the picker opens at white; its square at the top right gives the full colour of that hue, red
        panel.findViewById(R.id.text_color_btn).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        final View square = find(picker.getWindow().getDecorView(), AmbilWarnaSquare.class);
        // The square has no size until it is laid out, and the touch point depends on its width.
        waitUntil(() -> square.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        // Down and up share time t and sit at (width - 1, 0), the square's top-right pixel.
        square.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, square.getWidth() - 1, 0, 0));
        square.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, square.getWidth() - 1, 0, 0));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets posted work run, so the redraw below sees the new colour.
        settle();
        int red = textColor(stickerView, text);
        // The margins of 5 allow for rounding when the colour is drawn.
        assertTrue(Color.red(red) > 250 && Color.green(red) < 5 && Color.blue(red) < 5);

        // a double tap on the text opens the panel on it again
        activity.findViewById(R.id.image_size_btn).performClick();
        // Choosing another tool hides the text panel; this only asserts that it is not visible,
        // without saying GONE or INVISIBLE.
        assertNotEquals(View.VISIBLE, panel.getVisibility());
        float[] middle = at(text, text.getWidth() / 2f, text.getHeight() / 2f);
        View canvas = activity.findViewById(R.id.root);
        // Two taps in a row at the sticker's centre make the double tap.
        tap(canvas, middle[0], middle[1]);
        tap(canvas, middle[0], middle[1]);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Removing the text must empty the sticker list and hide the panel as GONE.
        panel.findViewById(R.id.text_remove_btn).performClick();
        assertTrue(stickers(stickerView).isEmpty());
        assertEquals(View.GONE, panel.getVisibility());
    }
}
