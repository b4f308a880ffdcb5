/*
 * Drives the stickers panel of DashActivity against the StandInServer. It adds stickers from a
 * grid, selects one with a double tap, fades, duplicates and deletes through corner icons, and
 * switches sets. Positions come from mapping points through each sticker's matrix, and the sticker
 * list is read by reflection. A store result is simulated by placing a set's files in the files
 * dir and writing stickers_store_in before handing back key_id. A second test checks that a paid
 * set reports a billing failure and downloads once a purchase is recorded.
 */
package net.obvolio.photogo.components;

import static net.obvolio.photogo.activities.DashActivityTest.drag;
import static net.obvolio.photogo.activities.DashActivityTest.draw;
import static net.obvolio.photogo.activities.DashActivityTest.startDash;
import static net.obvolio.photogo.activities.DashActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;

import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickersComponentTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = DashActivityTest.serve();
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing purchases keeps the stars purchase recorded in one test from reaching the
        // others.
        BillingProcessor.clearPurchases();
    }

    // The sticker view stand-in has no count getter
    @SuppressWarnings("unchecked")
    static List<Sticker> stickers(StickerView view) throws Exception {
        // Reads StickerView's private stickers field; Field.get returns the view's own list
        // object, so its size reflects later adds and removals.
        Field field = StickerView.class.getDeclaredField("stickers");
        field.setAccessible(true);
        return (List<Sticker>) field.get(view);
    }

    // A finger tap at (x, y) of the editor's canvas
    static void tap(View canvas, float x, float y) {
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 10 ms apart; two calls in a row form the double tap used
        // below.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    // Where a point of the sticker (in its own coordinates) is on the canvas
    static float[] at(Sticker sticker, float x, float y) {
        float[] point = {x, y};
        // mapPoints rewrites the array in place. For example, under a pure translation by (100,
        // 50), the point (0, 0) becomes (100, 50).
        sticker.getMatrix().mapPoints(point);
        return point;
    }

    @Test
    public void addFadeDuplicateAndDeleteStickersFromBundledAndDownloadedSets() throws Exception {
        DashActivity activity = startDash();
        final StickersComponent panel = activity.stickersComponent;
        View canvas = activity.findViewById(R.id.root);
        StickerView stickerView = activity.findViewById(R.id.sticker_view);
        activity.findViewById(R.id.stickers_btn).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        final GridView grid = panel.findViewById(R.id.stickers_grid);
        // The bundled set's grid holds three stickers once its adapter is attached.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // the store's list arrives in the background and lays the panel out again
        DashActivityTest.settle();

        // Clicking item 0 adds one sticker to the view.
        grid.performItemClick(null, 0, 0);
        assertEquals(1, stickers(stickerView).size());
        DrawableSticker sticker = (DrawableSticker) stickers(stickerView).get(0);

        // a double tap on the sticker opens the panel on it; the fade slider makes it see-through
        float[] middle = at(sticker, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        activity.findViewById(R.id.image_size_btn).performClick();
        tap(canvas, middle[0], middle[1]);
        tap(canvas, middle[0], middle[1]);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The double tap makes the tapped sticker the panel's currentSticker.
        assertEquals(sticker, panel.currentSticker);
        SeekBar fade = panel.findViewById(R.id.fade_slider);
        waitUntil(() -> fade.getWidth() > 0);
        // Dragging the fade bar from its right end to 40 % must bring the sticker's alpha below
        // 160.
        drag(fade, 1f, 0.5f, 0.4f, 0.5f);
        assertTrue(sticker.getAlpha() < 160);
        // The drawn pixel at the sticker's middle must carry that alpha, within 2.
        assertEquals(sticker.getAlpha(), Color.alpha(draw(stickerView).getPixel((int) middle[0], (int) middle[1])), 2);

        // the corner icons, placed where the screen last drew the current sticker: duplicate at the
        // bottom left, delete at the top left
        float[] corner = at(sticker, 0, sticker.getHeight());
        tap(canvas, corner[0], corner[1]);
        // The copy is appended after the original.
        assertEquals(2, stickers(stickerView).size());
        DrawableSticker copy = (DrawableSticker) stickers(stickerView).get(1);
        // The copy must have its own drawable object, not share the original's, yet keep the same
        // alpha.
        assertNotSame(sticker.getDrawable(), copy.getDrawable());
        assertEquals(sticker.getAlpha(), copy.getAlpha());
        corner = at(copy, 0, 0);
        // Draws the view so the icons are placed anew before the tap on the copy's top-left
        // corner.
        draw(stickerView);
        // the copy lands up to 100 px off the middle, so its corner can lie just outside the canvas;
        // the tap goes to the part of the 36 px icon that is inside
        tap(canvas, corner[0] + 9, corner[1] + 9);
        // Deleting removes the copy and leaves the original in place.
        assertEquals(1, stickers(stickerView).size());
        assertEquals(sticker, stickers(stickerView).get(0));

        panel.findViewById(R.id.tags_btn).performClick();
        // tags_btn switches the grid to a set with two stickers.
        waitUntil(() -> grid.getAdapter().getCount() == 2);

        // the store, and a set downloaded there
        panel.findViewById(R.id.stickers_store_btn).performClick();
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StoreActivity.class.getName(), store.intent.getComponent().getClassName());
        // Request code 136, store_type stickers, and is_as_result set to true.
        assertEquals(136, store.requestCode);
        assertEquals("stickers", store.intent.getStringExtra("store_type"));
        assertTrue(store.intent.getBooleanExtra("is_as_result", false));
        File set = new File(activity.getFilesDir(), "stickers_hearts");
        // Puts the hearts set's files under stickers_hearts in the files dir and records the set
        // in stickers_store_in, marked is_my_stuff, before the result arrives.
        set.mkdirs();
        for (File file : new File("stubs/server-data/stickers/hearts").listFiles())
            Files.copy(file.toPath(), new File(set, file.getName()).toPath());
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("stickers_store_in",
                "[{\"id\":\"3\",\"key_id\":\"hearts\",\"title\":\"Hearts\",\"is_my_stuff\":true}]").commit();
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_OK, new Intent().putExtra("key_id", "hearts"));
        // The result adds a view tagged hearts, and the grid then holds one item per .png file in
        // the set.
        assertNotNull(panel.findViewWithTag("hearts"));
        waitUntil(() -> grid.getAdapter().getCount() == set.list((dir, name) -> name.endsWith(".png")).length);
        // Item 1 of the hearts set adds a second sticker to the view.
        grid.performItemClick(null, 1, 1);
        assertEquals(2, stickers(stickerView).size());
    }

    // The panel's preview opened from its first store thumbnail, on the page of the paid set
    static TextView starsButton(StickersComponent panel) throws Exception {
        ((ViewGroup) ((ViewGroup) panel.findViewById(R.id.loaded_stickers_layout)).getChildAt(0)).getChildAt(0).performClick();
        // Jumps to page 3 without animation and settles. It then searches the children the pager
        // holds for the page titled Stars, since a ViewPager keeps only pages near the current one
        // and in no guaranteed child order.
        ViewPager pager = ShadowDialog.getLatestDialog().findViewById(R.id.viewpager);
        pager.setCurrentItem(3, false);
        DashActivityTest.settle();
        for (int i = 0; i < pager.getChildCount(); i++)
            if (((TextView) pager.getChildAt(i).findViewById(R.id.title_txt)).getText().toString().equals("Stars"))
                return pager.getChildAt(i).findViewById(R.id.download_btn);
        // Fails the test when no page in the pager is titled Stars.
        throw new AssertionError("no page Stars");
    }

    @Test
    public void aPaidSetTellsOfTheBillingErrorAndOnceBoughtDownloads() throws Exception {
        DashActivity activity = startDash();
        activity.findViewById(R.id.stickers_btn).performClick();
        DashActivityTest.settle();
        // With no purchase recorded, the Stars button shows the purchase_failed toast.
        starsButton(activity.stickersComponent).performClick();
        assertEquals(activity.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());

        // billing reports the purchase: the panel shows the set as one to download
        ShadowDialog.getLatestDialog().dismiss();
        // Records stickers.stars with billing, then delivers onProductPurchased directly, with
        // null purchase details.
        BillingProcessor.recordPurchase("stickers.stars");
        activity.onProductPurchased("stickers.stars", null);
        DashActivityTest.settle();
        // The preview is reopened so its page is rebuilt after the purchase; the button now reads
        // download.
        TextView download = starsButton(activity.stickersComponent);
        assertEquals(activity.getString(R.string.download), download.getText().toString());
        download.performClick();
        // Clicking download must produce stars.png under stickers_stars in the files dir.
        waitUntil(() -> new File(activity.getFilesDir(), "stickers_stars/stars.png").exists());
    }
}
