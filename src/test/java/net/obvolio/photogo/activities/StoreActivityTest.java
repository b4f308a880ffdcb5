/*
 * Runs StoreActivity against a local StandInServer that serves stubs/server-data. Its address is
 * stored in server_url before each test, and recorded billing purchases are cleared after each
 * one. open launches the store and waits until every grid item is laid out, and tap clicks a tile
 * by its key tag. page finds a preview page by title, and store reads the saved <type>_store_in
 * array. waitFor polls, idling the main looper between checks. The tests cover a free download
 * returning its key, a pushed frame going on to the albums, an owned item being picked and
 * removed, locked paid, video and pro items, and a pack already owned through billing.
 */
package net.obvolio.photogo.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.anjlab.android.iab.v3.BillingProcessor;

import net.obvolio.photogo.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    private StandInServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        // Port 0 here is followed by getPort, which supplies the real port for the URL.
        server = new StandInServer(0, new File("stubs/server-data")).start();
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("server_url", "http://127.0.0.1:" + server.getPort()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
        // Purchases are cleared so that one recorded in a test cannot unlock items in the next.
        BillingProcessor.clearPurchases();
    }

    @Test
    public void downloadsAFreeItemAndReturnsItsKey() throws Exception {
        StoreActivity store = open(new Intent().putExtra("store_type", "pips").putExtra("for_what", 66).putExtra("is_as_result", true));
        // The pips data holds two items.
        assertEquals(2, grid(store).getAdapter().getItemCount());

        tap(store, "round");
        View page = page("Round");
        assertEquals(app.getString(R.string.download), ((TextView) page.findViewById(R.id.download_btn)).getText().toString());
        // the preview takes the colour of the pips
        assertEquals(app.getResources().getColor(R.color.PIPColor), ((TextView) page.findViewById(R.id.download_btn)).getCurrentTextColor());
        page.findViewById(R.id.download_btn).performClick();
        // The download runs asynchronously. Because is_as_result is set, the store finishes with a
        // result once it is done.
        waitFor(store::isFinishing);

        File pack = new File(app.getFilesDir(), "pips_round");
        assertTrue(new File(pack, "frame.png").exists());
        assertTrue(new File(pack, "mask.png").exists());
        JSONObject record = store("pips").getJSONObject(0);
        assertEquals("round", record.getString("key_id"));
        // The stored record copies the pack's conf fields, such as its width of 44.
        assertEquals(44, record.getInt("width"));
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        assertEquals("round", shadowOf(store).getResultIntent().getStringExtra("key_id"));
    }

    @Test
    public void aPushedFrameOpensItsPreviewAndGoesOnToTheAlbums() throws Exception {
        // A key_id in the launch intent opens that item's preview without a tap.
        StoreActivity store = open(new Intent().putExtra("store_type", "frames").putExtra("for_what", 65).putExtra("key_id", "duo"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        page("Duo").findViewById(R.id.download_btn).performClick();
        // waitFor ends once the albums activity has been started.
        waitFor(() -> shadowOf(store).peekNextStartedActivity() != null);

        Intent albums = shadowOf(store).getNextStartedActivity();
        assertEquals(AlbumsActivity.class.getName(), albums.getComponent().getClassName());
        assertEquals("duo", albums.getStringExtra("key_id"));
        assertEquals("frames", albums.getStringExtra("store_type"));
        assertEquals(65, albums.getIntExtra("for_what", 0));
        // The count comes from the downloaded frame pack.
        assertEquals(2, albums.getIntExtra("image_count", 0));
        assertTrue(new File(app.getFilesDir(), "frames_duo/frame.png").exists());
    }

    @Test
    public void anOwnedItemIsPickedAndCanBeRemoved() throws Exception {
        // blink is stored as owned before the launch, so the loaded list marks it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("gifs_store_in", "[{\"key_id\":\"blink\",\"crop_type\":\"square\"}]").commit();
        StoreActivity store = open(new Intent().putExtra("store_type", "gifs").putExtra("for_what", 68));
        // The owned item comes first in items and is flagged is_my_stuff; the other is not.
        assertTrue(store.items.getJSONObject(0).getBoolean("is_my_stuff"));
        assertFalse(store.items.getJSONObject(1).getBoolean("is_my_stuff"));

        tap(store, "blink");
        // An owned tile goes straight to the albums and passes the crop_type from its stored
        // record.
        Intent albums = shadowOf(store).getNextStartedActivity();
        assertEquals("blink", albums.getStringExtra("key_id"));
        assertEquals("square", albums.getStringExtra("crop_type"));

        grid(store).findViewWithTag("blink").findViewById(R.id.delete_item_btn).performClick();
        // Idling lets the delete confirmation dialog appear.
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming removes the only stored gifs record.
        assertEquals(0, store("gifs").length());
    }

    @Test
    public void paidVideoAndProOnlyItemsStayLocked() throws Exception {
        StoreActivity store = open(new Intent().putExtra("store_type", "stickers").putExtra("for_what", 64).putExtra("is_as_result", true));

        // paid: the billing stand-in answers unpaid
        tap(store, "stars");
        TextView price = page("Stars").findViewById(R.id.download_btn);
        // A paid item shows its price on the button instead of the download label.
        assertEquals("$0.99", price.getText().toString());
        price.performClick();
        idle();
        assertEquals(app.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());

        // video: the rewarded ad has no fill, so "try again later"
        ShadowDialog.getLatestDialog().dismiss();
        tap(store, "crowns");
        page("Crowns").findViewById(R.id.download_btn).performClick();
        // The wait ends only once the latest dialog is a MaterialDialog titled try_again_later.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView()
                .getText().toString().equals(app.getString(R.string.try_again_later)));

        // pro only: the page offers the subscription instead of a download
        ShadowDialog.getLatestDialog().dismiss();
        tap(store, "gems");
        View page = page("Gems");
        assertEquals(View.INVISIBLE, page.findViewById(R.id.download_btn).getVisibility());
        assertEquals(app.getString(R.string.this_item_is_for_pro_users_only), ((TextView) page.findViewById(R.id.watch_video_text)).getText().toString());
        page.findViewById(R.id.remove_ads_btn).performClick();
        assertEquals(SubscribeActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());

        idle();
        // None of the locked items were stored, and the store stays open.
        assertEquals(0, store("stickers").length());
        assertFalse(store.isFinishing());
    }

    @Test
    public void aPackThatBillingOwnsShowsAsPurchasedAndDownloads() throws Exception {
        // The purchase is recorded before open, so the store sees it when it loads.
        BillingProcessor.recordPurchase("stickers.stars");
        StoreActivity store = open(new Intent().putExtra("store_type", "stickers").putExtra("for_what", 64).putExtra("is_as_result", true));

        tap(store, "stars");
        TextView download = page("Stars").findViewById(R.id.download_btn);
        assertEquals(app.getString(R.string.download), download.getText().toString());
        download.performClick();
        waitFor(store::isFinishing);
        assertEquals("stars", shadowOf(store).getResultIntent().getStringExtra("key_id"));
        assertEquals("stars", store("stickers").getJSONObject(0).getString("key_id"));
    }

    private StoreActivity open(Intent intent) throws Exception {
        intent.setClass(app, StoreActivity.class).putExtra("title", "Store");
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        // This condition holds only when all tiles fit on screen at once, since the grid creates
        // child views just for visible items.
        waitFor(() -> grid(store).getAdapter() != null && grid(store).getChildCount() == grid(store).getAdapter().getItemCount());
        return store;
    }

    private RecyclerView grid(StoreActivity store) {
        return store.findViewById(R.id.store_grid);
    }

    private void tap(StoreActivity store, String key) {
        grid(store).findViewWithTag(key).performClick();
        idle();
    }

    // The page of the showing preview whose title is title
    private View page(String title) {
        // Only the pages the pager has created are searched; if none matches, the test fails with
        // the title.
        ViewPager pager = ShadowDialog.getLatestDialog().findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((TextView) pager.getChildAt(i).findViewById(R.id.title_txt)).getText().toString().equals(title))
                return pager.getChildAt(i);
        }
        throw new AssertionError("no page " + title);
    }

    private JSONArray store(String type) throws Exception {
        // A missing preference reads as "[]", which parses to an empty array.
        return new JSONArray(PreferenceManager.getDefaultSharedPreferences(app).getString(type + "_store_in", "[]"));
    }

    private void idle() {
        // Advances the main looper's clock by 100 ms and runs whatever falls due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 100 rounds of 100 ms looper time plus a 20 ms real sleep, then a final check that
        // fails the test if the condition never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
