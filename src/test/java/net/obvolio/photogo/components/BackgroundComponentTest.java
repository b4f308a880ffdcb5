/*
 * Drives the background panel of DashActivity end to end with native graphics, checking pixels of
 * the back_v view after each choice. It covers a palette swatch, the colour picker, a bundled
 * texture tiled behind the photo, and removal back to white. It also covers downloading a pack
 * previewed from the StandInServer list and the store screen's result. Background work is awaited
 * with waitUntil, and the steps share one activity, so their order matters.
 */
package net.obvolio.photogo.components;

import static net.obvolio.photogo.activities.DashActivityTest.draw;
import static net.obvolio.photogo.activities.DashActivityTest.settle;
import static net.obvolio.photogo.activities.DashActivityTest.startDash;
import static net.obvolio.photogo.activities.DashActivityTest.waitUntil;
import static net.obvolio.photogo.components.TextComponentTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.obvolio.photogo.R;
import net.obvolio.photogo.activities.DashActivity;
import net.obvolio.photogo.activities.DashActivityTest;
import net.obvolio.photogo.activities.StoreActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.StandInServer;
import yuku.ambilwarna.AmbilWarnaSquare;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundComponentTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // DashActivityTest.serve starts the server that supplies the panel's store list and
        // downloads.
        server = DashActivityTest.serve();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Colours match when red, green and blue each differ by less than 9, with alpha ignored. For
     * example, 0xFF101010 and 0xFF181818 differ by 8 per channel and match, while 0xFF000000 and
     * 0xFF090909 do not. This lets drawn pixels match their source despite small shifts from
     * scaling or decoding.
     */
    static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 9 && Math.abs(Color.green(expected) - Color.green(actual)) < 9
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 9;
    }

    @Test
    public void coloursBundledAndDownloadedPacksAndTheStore() throws Exception {
        DashActivity activity = startDash();
        final BackgroundComponent panel = activity.backgroundComponent;
        final View backdrop = activity.findViewById(R.id.back_v);
        activity.findViewById(R.id.background_btn).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // a swatch, then black from the picker (the bottom of its square)
        panel.findViewById(R.id.backgrounds_color_btn).performClick();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.colors_nav).getVisibility());
        ((ViewGroup) panel.findViewById(R.id.colors_layout)).getChildAt(3).performClick();
        final int color = Color.parseColor(activity.getResources().getStringArray(R.array.colors)[2]);
        // Redraws the backdrop to a bitmap until its pixel at (1, 1) equals the swatch colour
        // exactly.
        waitUntil(() -> draw(backdrop).getPixel(1, 1) == color);
        panel.findViewById(R.id.color_dialog_btn).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        final View square = find(picker.getWindow().getDecorView(), AmbilWarnaSquare.class);
        // The square has no size until the dialog is laid out, and touches sent before then would
        // have no area to land in.
        waitUntil(() -> square.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        // Down and up share one timestamp and the square's last row at x 0, so the pick lands
        // inside the square on its bottom edge.
        square.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, square.getHeight() - 1, 0));
        square.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, square.getHeight() - 1, 0));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Compared with near, not equals, since the picked colour may land slightly off pure
        // black.
        waitUntil(() -> near(Color.BLACK, draw(backdrop).getPixel(1, 1)));

        // a bundled pack: its pictures, one of them tiled behind the photo
        panel.findViewById(R.id.backgrounds_pretty_texture_btn).performClick();
        final ViewGroup pictures = panel.findViewById(R.id.backgrounds_in_layout);
        // The bundled pretty_texture pack lists two pictures; the second is chosen.
        waitUntil(() -> pictures.getChildCount() == 2);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.backgrounds_in_nav).getVisibility());
        pictures.getChildAt(1).performClick();
        final Bitmap texture = BitmapFactory.decodeStream(activity.getAssets().open("backgrounds/pretty_texture/pretty_texture_2.png"));
        // Matching the pixel at (3, 3) and the same spot one texture width to the right shows that
        // the image repeats rather than being stretched once.
        waitUntil(() -> near(texture.getPixel(3, 3), draw(backdrop).getPixel(3, 3))
                && near(texture.getPixel(3, 3), draw(backdrop).getPixel(texture.getWidth() + 3, 3)));
        panel.findViewById(R.id.backgrounds_back_btn).performClick();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.backgrounds_pack_nav).getVisibility());

        panel.findViewById(R.id.backgrounds_remove_btn).performClick();
        // After removal the backdrop is plain white, compared exactly.
        assertEquals(Color.WHITE, draw(backdrop).getPixel(1, 1));

        // a store preview of the stand-in server's list, downloaded from its preview dialog
        final ViewGroup loaded = panel.findViewById(R.id.loaded_backgrounds_layout);
        // Two entries are expected in the loaded row; the first child of the second one opens the
        // preview dialog.
        waitUntil(() -> loaded.getChildCount() == 2);
        ((ViewGroup) loaded.getChildAt(1)).getChildAt(0).performClick();
        assertTrue(panel.dialog.isShowing());
        // settle lets the dialog's pager lay out its pages before the first one is read.
        settle();
        View page = panel.viewPager.getChildAt(0);
        assertEquals("Dots", ((TextView) page.findViewById(R.id.title_txt)).getText().toString());
        page.findViewById(R.id.download_btn).performClick();
        // The download writes dots_1.jpg under backgrounds_dots in the files dir and opens the
        // pack, whose single picture replaces the list's contents.
        waitUntil(() -> new File(activity.getFilesDir(), "backgrounds_dots/dots_1.jpg").exists() && pictures.getChildCount() == 1);
        // the downloaded pack's cover joins the row, next to the one preview left
        waitUntil(() -> loaded.getChildCount() == 2);
        // The downloaded picture is compared against the decoded file, not an asset, so it must
        // come from the download.
        pictures.getChildAt(0).performClick();
        final Bitmap dots = BitmapFactory.decodeFile(new File(activity.getFilesDir(), "backgrounds_dots/dots_1.jpg").getPath());
        waitUntil(() -> near(dots.getPixel(3, 3), draw(backdrop).getPixel(3, 3)));

        // the store screen, and what it hands back
        panel.findViewById(R.id.background_store_btn).performClick();
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StoreActivity.class.getName(), store.intent.getComponent().getClassName());
        // The store is started for a result with request code 137 and store_type backgrounds.
        assertEquals(137, store.requestCode);
        assertEquals("backgrounds", store.intent.getStringExtra("store_type"));
        // Going back to the pack list first shows that the result below reopens a pack's pictures
        // rather than finding them already open.
        panel.findViewById(R.id.backgrounds_back_btn).performClick();
        // Returning key_id dots makes the panel open that pack: one picture, with the pictures nav
        // visible.
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_OK, new Intent().putExtra("key_id", "dots"));
        waitUntil(() -> pictures.getChildCount() == 1);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.backgrounds_in_nav).getVisibility());
    }
}
