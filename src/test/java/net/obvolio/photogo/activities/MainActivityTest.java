/*
 * Robolectric tests of MainActivity, the home screen, on a 360×640 dp xxhdpi screen, each against
 * a StandInServer. One test waits for the server's sections to fill the rows, then checks the
 * counts against the cached home content. It then checks the intents that a tool and a row
 * thumbnail start, and can write the screen to a PNG. The other follows the slider's timed page
 * turns and checks that they pause while it is off screen. It also checks that a tap opens the
 * pack of the current page.
 */
package net.obvolio.photogo.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import net.obvolio.photogo.R;
import net.obvolio.photogo.app.AppPreferences;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/** The home shows the tools and the server's sections, and they lead on. With -Dscreenshot=FILE it writes the screen as a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MainActivityTest {

    /**
     * Started before each test through DashActivityTest.serve, which also stores its address in
     * the server_url preference.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = DashActivityTest.serve();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void homeShowsToolsAndSectionsThatLeadOn() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Checks the third permission in the last permission request.
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(activity).getLastRequestedPermission().requestedPermissions[2]);
        ViewGroup rows = activity.findViewById(R.id.sections_layout);
        // Waits up to 200 rounds of 50 ms real sleep plus looper idling for the first section row;
        // there is no assertion if the rows never arrive.
        for (int i = 0; i < 200 && rows.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The counts are checked against the cached home content: one row and one tile per
        // section.
        JSONArray sections = new JSONArray(AppPreferences.getInstance().getHomeContentCache());
        assertEquals(8, ((ViewGroup) activity.findViewById(R.id.tools_layout)).getChildCount());
        assertEquals(sections.length(), rows.getChildCount());
        assertEquals(sections.length(), ((ViewGroup) activity.findViewById(R.id.tiles_layout)).getChildCount());

        String screenshot = System.getProperty("screenshot");
        if (screenshot != null) {
            // Gives pending work about 2 s more of real time before the screen is drawn.
            for (int i = 0; i < 40; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(screenshot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }

        // Collage: the albums, for several photos
        ((ViewGroup) activity.findViewById(R.id.tools_layout)).getChildAt(5).performClick();
        Intent albums = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumsActivity.class.getName(), albums.getComponent().getClassName());
        assertEquals(61, albums.getIntExtra("for_what", 0));
        assertEquals(9, albums.getIntExtra("image_count", 0));
        assertEquals(activity.getResources().getColor(R.color.CollageColor), albums.getIntExtra("color", 0));

        // A row's thumbnail: the store of its pack
        ((RecyclerView) rows.getChildAt(0).findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        // The row's first thumbnail carries the key_id and type of section 0.
        assertEquals(sections.getJSONObject(0).getString("key_id"), store.getStringExtra("key_id"));
        assertEquals(sections.getJSONObject(0).getString("type"), store.getStringExtra("store_type"));
    }

    @Test
    public void theSliderTurnsOnePageATickWhileItIsShown() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup sliderLayout = activity.findViewById(R.id.slider_layout);
        idleUntil(() -> sliderLayout.getChildCount() > 0);
        View slider = sliderLayout.getChildAt(0);
        ViewPager pager = slider.findViewById(R.id.SliderPager);

        // it ticks every 3 s: the first tick keeps the first page, each next one turns one
        idleUntil(() -> pager.getCurrentItem() == 1);
        long turned = System.currentTimeMillis();
        idleUntil(() -> System.currentTimeMillis() > turned + 4500);
        assertEquals(2, pager.getCurrentItem());
        // off the screen it stands still; back on, it turns on
        sliderLayout.removeView(slider);
        // Off screen from about 4.5 s to 8 s, the pager stays on page 2 through the tick it would
        // have made.
        idleUntil(() -> System.currentTimeMillis() > turned + 8000);
        assertEquals(2, pager.getCurrentItem());
        sliderLayout.addView(slider);
        idleUntil(() -> pager.getCurrentItem() == 3);
        assertEquals(3, pager.getCurrentItem());

        // with a second home screen, a tap on the first slider opens the pack of its own page
        Robolectric.buildActivity(MainActivity.class).setup();
        JSONArray sections = new JSONArray(AppPreferences.getInstance().getHomeContentCache());
        String key = sections.getJSONObject(pager.getCurrentItem()).getString("key_id");
        // The ACTION_UP at (0, 0) counts as a tap; the started intent must name the section at the
        // pager's current page.
        slider.findViewById(R.id.indicator).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(key, shadowOf(activity).getNextStartedActivity().getStringExtra("key_id"));
    }

    /**
     * Polls for up to 400 rounds of 50 ms real sleep, running only the looper's due tasks. It does
     * not assert, so a timeout shows up in the caller's next check.
     */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
