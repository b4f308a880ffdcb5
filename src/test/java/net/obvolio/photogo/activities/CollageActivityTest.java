/*
 * End-to-end tests for CollageActivity built from striped PNG photos. Cells are selected by real
 * touch events on the decor view. The tests then swap, change patterns, round corners, add
 * margins, set the ratio, add and remove photos, and run round trips through CropActivity and
 * FilterActivity built from the intents the collage starts. Colours are checked by drawing the
 * whole decor view into a bitmap and reading the pixel at a view's window position. settle() must
 * follow every step that loads, lays out or saves images, so the AsyncTask pool and main looper
 * are drained first. A separate test checks that ImageUtils.createLayoutTemplates tiles a canvas.
 */
package net.obvolio.photogo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;

import net.obvolio.photogo.R;
import net.obvolio.photogo.app.PatternResources;
import net.obvolio.photogo.util.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityTest {

    @Test
    public void collageFromAlbumsEditedCellByCellAndSaved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // green in the middle, red and blue at the sides
        String green = photo(context, "stripes", Color.RED, Color.GREEN, Color.BLUE);
        ArrayList<String> uris = new ArrayList<>();
        uris.add(photo(context, "red", Color.RED));
        uris.add(green);
        uris.add(photo(context, "blue", Color.BLUE));
        // the extras AlbumsActivity gives for_what 61
        Intent intent = new Intent(context, CollageActivity.class).putStringArrayListExtra("uris_list", uris)
                .putExtra("color", Color.BLACK).putExtra("color2", Color.GRAY).putExtra("for_what", 61).putExtra("title", "Collage");
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        settle();
        ViewGroup cells = activity.findViewById(R.id.inLayout);
        ViewGroup patterns = activity.findViewById(R.id.patterns_layout);
        // the background view and one cell per photo; a thumbnail per pattern for three photos
        assertEquals(4, cells.getChildCount());
        // The row of patternIcons is picked by photo count: row 3 here, and row 4 after a photo is
        // added.
        assertEquals(PatternResources.patternIcons[3].length, patterns.getChildCount());
        assertEquals(Color.RED, pixel(activity, cells.getChildAt(1)));
        assertEquals(Color.GREEN, pixel(activity, cells.getChildAt(2)));

        // select the second cell, then swap it with the first
        tap(activity, cells.getChildAt(2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutBar).getVisibility());
        activity.findViewById(R.id.swapBtn).performClick();
        // With swap pressed, the next cell tapped becomes the partner, and the two photos trade
        // places.
        tap(activity, cells.getChildAt(1));
        assertEquals(Color.GREEN, pixel(activity, cells.getChildAt(1)));
        assertEquals(Color.RED, pixel(activity, cells.getChildAt(2)));

        // another pattern moves the cells, and a cell can still be selected
        int width = cells.getChildAt(1).getWidth();
        activity.findViewById(R.id.change_col_btn).performClick();
        patterns.getChildAt(1).performClick();
        settle();
        assertNotEquals(width, cells.getChildAt(1).getWidth());
        tap(activity, cells.getChildAt(3));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutBar).getVisibility());
        // Once a cell is selected, the cell bar replaces the patterns strip.
        assertEquals(View.GONE, activity.findViewById(R.id.patterns_nav).getVisibility());

        // round corners show the background in a cell's corner
        View cell = cells.getChildAt(1);
        activity.findViewById(R.id.actions_btn).performClick();
        // The pixel 7 px in from the cell's corner is taken before rounding. After progress 40 it
        // must change while the centre stays green.
        int corner = pixel(activity, cell, 7, 7);
        ((SeekBar) activity.findViewById(R.id.roundSeek)).setProgress(40);
        assertEquals(Color.GREEN, pixel(activity, cell));
        assertNotEquals(corner, pixel(activity, cell, 7, 7));
        // and inner margins between the cells
        ((SeekBar) activity.findViewById(R.id.layoutsMarginSeek)).setProgress(20);
        settle();
        assertEquals(Color.GREEN, pixel(activity, cell));
        // With margins of 20, a point 15 px below the cell's top, halfway across, no longer shows
        // the photo.
        assertNotEquals(Color.GREEN, pixel(activity, cell, cell.getWidth() / 2, 15));
        // which stay through swaps of two cells, there and back
        for (int i = 0; i < 2; i++) {
            tap(activity, cells.getChildAt(1));
            activity.findViewById(R.id.swapBtn).performClick();
            tap(activity, cells.getChildAt(2));
        }
        cell = cells.getChildAt(1);
        assertEquals(Color.GREEN, pixel(activity, cell));
        assertNotEquals(Color.GREEN, pixel(activity, cell, cell.getWidth() / 2, 15));

        // 16:9
        activity.findViewById(R.id.ratio_btn).performClick();
        activity.findViewById(R.id.ratio169_btn).performClick();
        settle();
        View collage = activity.findViewById(R.id.root_layout);
        // The height must be the integer result of width * 9 / 16. For example, a width of 960
        // gives 540.
        assertEquals(collage.getWidth() * 9 / 16, collage.getHeight());

        // add a photo from the gallery
        activity.findViewById(R.id.addImageBtn).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked photo comes back as the result's data Uri, as a gallery pick would return it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(photo(context, "yellow", Color.YELLOW))));
        settle();
        // The background plus four photo cells. The new yellow cell is appended last, at index 4.
        assertEquals(5, cells.getChildCount());
        assertEquals(PatternResources.patternIcons[4].length, patterns.getChildCount());
        assertEquals(Color.YELLOW, pixel(activity, cells.getChildAt(4)));

        // remove the blue one
        tap(activity, cells.getChildAt(3));
        activity.findViewById(R.id.layoutRemoveBtn).performClick();
        settle();
        assertEquals(4, cells.getChildCount());
        assertEquals(Color.YELLOW, pixel(activity, cells.getChildAt(3)));

        // crop the first cell to 1:1 in CropActivity, which keeps the green middle; the other
        // cells stay where they are
        View first = cells.getChildAt(1);
        tap(activity, first);
        // Only x and y are compared later, so the crop must not shift the neighbouring cell.
        int[] before = bounds(cells.getChildAt(2));
        assertEquals(Color.RED, pixel(activity, first, first.getWidth() / 8, first.getHeight() / 2));
        activity.findViewById(R.id.cropBtn).performClick();
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(green, String.valueOf(crop.getParcelableExtra("image_uri")));
        // for_what 67 marks a crop requested by the collage.
        assertEquals(67, crop.getIntExtra("for_what", 0));
        Intent cropped = resultOf(crop, R.id.crop_11_btn, R.id.crop_done_btn);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, cropped);
        settle();
        // A 1:1 crop of the 60x20 stripes keeps the centred 20x20 square, which is all green. So
        // even the left eighth turns from red to green, within JPEG tolerance.
        assertColor(Color.GREEN, pixel(activity, first, first.getWidth() / 8, first.getHeight() / 2));
        assertEquals(before[0], bounds(cells.getChildAt(2))[0]);
        assertEquals(before[1], bounds(cells.getChildAt(2))[1]);

        // filter that cell in FilterActivity: mono turns it grey
        activity.findViewById(R.id.layoutFilterBtn).performClick();
        Intent filter = shadowOf(activity).getNextStartedActivity();
        // The filter screen is given the crop's output, so the cell now refers to the cropped
        // file.
        assertEquals(cropped.getParcelableExtra("result"), filter.getParcelableExtra("image_uri"));
        shadowOf(activity).receiveResult(filter, Activity.RESULT_OK, resultOf(filter, 0, R.id.filter_done_btn));
        settle();
        int grey = pixel(activity, cells.getChildAt(1));
        // Mono leaves the three channels within 3 of one another.
        assertEquals(Color.red(grey), Color.green(grey), 3);
        assertEquals(Color.green(grey), Color.blue(grey), 3);

        // the panels; a sticker set downloaded in the store shows up and gives a sticker
        activity.findViewById(R.id.stickers_btn).performClick();
        assertEquals(View.VISIBLE, activity.stickersComponent.getVisibility());
        activity.stickersComponent.findViewById(R.id.stickers_store_btn).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("stickers", store.getStringExtra("store_type"));
        // The store is opened for a result, so the returned key_id can be handled when it comes
        // back.
        assertTrue(store.getBooleanExtra("is_as_result", false));
        // The download is simulated before the store's result is delivered, so the set's files
        // already exist.
        downloadStickerSet(context, "mine");
        shadowOf(activity).receiveResult(store, Activity.RESULT_OK, new Intent().putExtra("key_id", "mine"));
        settle();
        GridView grid = activity.stickersComponent.findViewById(R.id.stickers_grid);
        // The adapter's own view for item 0 is passed with the click.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The 100x100 magenta sticker must cover the collage's centre pixel.
        assertEquals(Color.MAGENTA, pixel(activity, collage));
        activity.findViewById(R.id.text_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog is dismissed so later steps see no dialog left open.
        ShadowDialog.getLatestDialog().dismiss();
        activity.findViewById(R.id.paint_btn).performClick();
        assertEquals(View.VISIBLE, activity.paintComponent.getVisibility());
        activity.findViewById(R.id.background_btn).performClick();
        assertEquals(View.VISIBLE, activity.backgroundComponent.getVisibility());
        activity.backgroundComponent.findViewById(R.id.background_store_btn).performClick();
        assertEquals("backgrounds", shadowOf(activity).getNextStartedActivity().getStringExtra("store_type"));

        // Save opens ShareActivity on the saved picture of the collage
        shadowOf(activity).clickMenuItem(R.id.save_image_btn);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // Here image_uri is a plain file path string, which decodeFile reads. The saved bitmap
        // must match the collage view's size exactly.
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("image_uri"));
        assertNotNull(saved);
        assertEquals(collage.getWidth(), saved.getWidth());
        assertEquals(collage.getHeight(), saved.getHeight());
    }

    // runs the screen the request starts, taps the button (the filters strip's second filter, mono,
    // when 0), then the menu item, and returns its result
    private static Intent resultOf(Intent request, int button, int menuItem) throws Exception {
        // The class is resolved from the request's component and built with that same intent, as
        // the system would start it.
        Activity screen = Robolectric.buildActivity(Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class), request).setup().get();
        if (button != 0) screen.findViewById(button).performClick();
        else ((ViewGroup) screen.findViewById(R.id.filters_strip)).getChildAt(1).performClick();
        shadowOf(screen).clickMenuItem(menuItem);
        // Waits for the screen's save to finish, so the result code and intent are set.
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    // side by side stripes, 20 px each
    private static String photo(Context context, String name, int... colors) throws Exception {
        // Colour i fills columns 20i to 20i + 19 on a 20 px high bitmap. For example, three
        // colours give 60x20.
        Bitmap bitmap = Bitmap.createBitmap(20 * colors.length, 20, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < colors.length; i++)
            for (int x = 0; x < 20; x++)
                for (int y = 0; y < 20; y++) bitmap.setPixel(20 * i + x, y, colors[i]);
        // The same name overwrites the earlier file.
        File file = new File(context.getCacheDir(), name + ".png");
        save(bitmap, file);
        // AlbumsActivity's form: a file Uri as a string
        return Uri.fromFile(file).toString();
    }

    private static void save(Bitmap bitmap, File file) throws Exception {
        // Creates folders such as the sticker set's subfolder before writing.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    // what the store leaves after a sticker set's download
    private static void downloadStickerSet(Context context, String key) throws Exception {
        // A one-entry JSON list under "stickers_store_in" marks the set as owned. commit() writes
        // synchronously, so the value is there before the store's result arrives.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("stickers_store_in",
                "[{\"id\":\"1\",\"key_id\":\"" + key + "\",\"title\":\"Mine\",\"is_my_stuff\":true}]").commit();
        Bitmap sticker = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(Color.MAGENTA);
        // The sticker image goes to filesDir/stickers_<key>/<key>.png.
        save(sticker, new File(context.getFilesDir(), "stickers_" + key + "/" + key + ".png"));
    }

    // runs the main looper until neither it nor the AsyncTasks' pool has anything left to do
    private static void settle() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Stops after three quiet checks in a row, or after 3000 rounds (about 30 s of real
        // sleep). Any busy check resets the quiet count to 0.
        for (int quiet = 0, i = 0; quiet < 3 && i < 3000; i++) {
            // Advancing the clock by 10 ms each round also runs delayed posts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
            // The real sleep gives the pool's threads time to run between checks.
            Thread.sleep(10);
        }
    }

    // saved as JPEG, colours come back near
    private static void assertColor(int expected, int actual) {
        // Each channel may differ by up to 8.
        assertEquals(Color.red(expected), Color.red(actual), 8);
        assertEquals(Color.green(expected), Color.green(actual), 8);
        assertEquals(Color.blue(expected), Color.blue(actual), 8);
    }

    private static int[] bounds(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        // Returns x and y in window coordinates, followed by width and height.
        return new int[]{xy[0], xy[1], view.getWidth(), view.getHeight()};
    }

    // a finger's tap on the screen over the view's middle
    private static void tap(Activity activity, View view) throws Exception {
        int[] b = bounds(view);
        // The view's centre. For example, bounds (0, 100, 200, 50) give (100, 125).
        float x = b[0] + b[2] / 2f, y = b[1] + b[3] / 2f;
        View decor = activity.getWindow().getDecorView();
        // Down at time 0 and up at 50 ms with no move in between makes a short tap. Sending it to
        // the decor view lets normal touch dispatch pick the target.
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    private static int pixel(Activity activity, View view) {
        return pixel(activity, view, view.getWidth() / 2, view.getHeight() / 2);
    }

    // the screen's pixel at (x, y) inside the view
    private static int pixel(Activity activity, View view, int x, int y) {
        View decor = activity.getWindow().getDecorView();
        // The whole window is redrawn on each call, so the pixel reflects the current state after
        // earlier steps.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        int[] b = bounds(view);
        // x and y are offsets inside the view, added to its window position.
        return screen.getPixel(b[0] + x, b[1] + y);
    }

    @Test
    public void photosThatCantBeLoadedAreLeftOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This file is never written, so loading it fails.
        String missing = Uri.fromFile(new File(context.getCacheDir(), "missing.png")).toString();
        ArrayList<String> uris = new ArrayList<>();
        uris.add(missing);
        uris.add(photo(context, "red", Color.RED));
        uris.add(photo(context, "blue", Color.BLUE));
        Intent intent = new Intent(context, CollageActivity.class).putStringArrayListExtra("uris_list", uris)
                .putExtra("for_what", 61).putExtra("title", "Collage");
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        settle();
        ViewGroup cells = activity.findViewById(R.id.inLayout);
        // The background plus the two loadable photos. Red and blue keep their order.
        assertEquals(3, cells.getChildCount());
        assertEquals(Color.RED, pixel(activity, cells.getChildAt(1)));
        assertEquals(Color.BLUE, pixel(activity, cells.getChildAt(2)));

        // none can be loaded: back to the home screen
        uris = new ArrayList<>();
        uris.add(missing);
        uris.add(missing);
        // The same intent is reused with a list where no photo can be loaded.
        activity = Robolectric.buildActivity(CollageActivity.class, intent.putStringArrayListExtra("uris_list", uris)).setup().get();
        settle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    // layouts on a 16:9 canvas, wide and tall: each cell with its spaces to the edges spans the
    // canvas, and the cells tile it without overlap
    @Test
    public void layoutCellsTileNonSquareCanvas() {
        // Each pair is a cell count and a layout number. Each is checked on a 960x540 canvas and
        // on a 540x960 one.
        int[][] layouts = {{2, 5}, {3, 7}, {5, 1}, {5, 7}, {6, 6}, {7, 4}, {7, 8}, {7, 9}, {7, 10}};
        for (int[] size : new int[][]{{960, 540}, {540, 960}}) {
            for (int[] layout : layouts) {
                String name = layout[0] + " cells, layout " + layout[1] + ", " + size[0] + "x" + size[1];
                ArrayList<Rect> cells = new ArrayList<>();
                int area = 0;
                for (ArrayList<Object> cell : ImageUtils.createLayoutTemplates(size[0], size[1], layout[0], layout[1], 0)) {
                    // Entries are read as the assertions use them: 0 is left, 1 is top, 4 is width
                    // and 5 is height. Entries 2 and 3 are the remaining space to the right and
                    // bottom edges.
                    int left = (Integer) cell.get(0), top = (Integer) cell.get(1), w = (Integer) cell.get(4), h = (Integer) cell.get(5);
                    assertEquals(name, size[0], left + w + (Integer) cell.get(2));
                    assertEquals(name, size[1], top + h + (Integer) cell.get(3));
                    Rect rect = new Rect(left, top, left + w, top + h);
                    // Rect.intersects ignores shared edges, so neighbouring cells may touch but
                    // must not overlap.
                    for (Rect other : cells) assertFalse(name, Rect.intersects(rect, other));
                    cells.add(rect);
                    area += w * h;
                }
                assertEquals(name, layout[0], cells.size());
                // With no overlaps, a total area equal to the canvas area (518400 for 960x540)
                // means the cells cover it completely.
                assertEquals(name, size[0] * size[1], area);
            }
        }
    }
}
