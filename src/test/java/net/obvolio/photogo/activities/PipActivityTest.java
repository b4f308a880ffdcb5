/*
 * Drives PipActivity through a whole editing session and reads what it draws. downloadPipPack
 * writes a pack's record and its mask and frame images, and photo writes two-colour pictures.
 * settle pumps the main looper and the AsyncTask pool until both are quiet. pixel renders the
 * decor view and reads a point relative to the canvas. Requests for crop, gallery and store are
 * answered with receiveResult instead of being run. FilterActivity is the exception: filtered runs
 * it for real and feeds its result back. The second test checks that a picked backdrop survives a
 * blur change.
 */
package net.obvolio.photogo.activities;

import static org.junit.Assert.assertEquals;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.MaterialDialog;

import net.obvolio.photogo.R;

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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PipActivityTest {

    @Test
    public void photoInADownloadedPipFrameEditedAndSaved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        downloadPipPack(context, "square", Color.WHITE);
        Uri photo = photo(context, "halves", Color.RED, Color.GREEN);
        // the extras AlbumsActivity gives for_what 66
        Intent intent = new Intent(context, PipActivity.class).putExtra("image_uri", photo).putExtra("key_id", "square")
                .putExtra("color", Color.BLACK).putExtra("color2", Color.GRAY).putExtra("for_what", 66).putExtra("title", "PIP");
        PipActivity activity = Robolectric.buildActivity(PipActivity.class, intent).setup().get();
        // Loading happens partly on the AsyncTask pool, so settle must finish before any pixel is
        // read.
        settle();
        // the pack is 64 x 64 with a 44 x 44 window around (32, 32) and a frame ring around the
        // window: on a 320 px canvas the window spans 50..270 and the ring 40..50
        View canvas = activity.findViewById(R.id.root);
        // The window is 220 px wide and centred on 160. The photo's halves meet at its middle, so
        // x = 100 lands in the left (red) half and x = 220 in the right (green) half. x = 45 lies
        // outside the window, on the frame.
        assertEquals(320, canvas.getWidth());
        assertEquals(320, canvas.getHeight());
        assertEquals(Color.RED, pixel(activity, canvas, 100, 160));
        assertEquals(Color.GREEN, pixel(activity, canvas, 220, 160));
        assertEquals(Color.WHITE, pixel(activity, canvas, 45, 160));
        // the backdrop is the photo blurred
        int edge = pixel(activity, canvas, 180, 20);
        assertTrue(Color.red(edge) > 0 && Color.green(edge) > 0);

        // flip the photo and its backdrop
        activity.findViewById(R.id.flip_h_btn).performClick();
        // A horizontal flip swaps the halves, so the two sample points exchange colours.
        assertEquals(Color.GREEN, pixel(activity, canvas, 100, 160));
        assertEquals(Color.RED, pixel(activity, canvas, 220, 160));

        // less blur: the backdrop next to the middle keeps its colour
        activity.findViewById(R.id.blur_btn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.blur_bar).getVisibility());
        SeekBar blur = activity.findViewById(R.id.blur_seek);
        // Setting progress in code does not call onStopTrackingTouch, so the test calls the
        // listener itself to apply the new value.
        blur.setProgress(1);
        shadowOf(blur).getOnSeekBarChangeListener().onStopTrackingTouch(blur);
        // After the flip the right half is red. At x = 180, 20 px past the split, the weakest blur
        // leaves pure red.
        assertEquals(Color.RED, pixel(activity, canvas, 180, 20));

        // crop: the cropped photo fills the window and stays through a flip
        activity.findViewById(R.id.image_config_btn).performClick();
        activity.findViewById(R.id.image_crop_btn).performClick();
        // The crop request must carry the launch photo and the same for_what.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo, crop.getParcelableExtra("image_uri"));
        assertEquals(66, crop.getIntExtra("for_what", 0));
        Uri cropped = photo(context, "cropped", Color.BLUE, Color.YELLOW);
        // The crop result hands the new picture back in the "result" extra.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("result", cropped));
        assertEquals(Color.BLUE, pixel(activity, canvas, 100, 160));
        activity.findViewById(R.id.flip_v_btn).performClick();
        // The cropped picture's halves are left and right, so a vertical flip leaves blue at (100,
        // 160); this shows the crop was not reset.
        assertEquals(Color.BLUE, pixel(activity, canvas, 100, 160));

        // filters start from the crop; mono in FilterActivity turns it grey
        activity.findViewById(R.id.effects_btn).performClick();
        Intent filter = shadowOf(activity).getNextStartedActivity();
        assertEquals(cropped, filter.getParcelableExtra("image_uri"));
        // Mono output has equal channels within 3 at the sampled point.
        int grey = filtered(activity, filter, canvas);
        assertEquals(Color.red(grey), Color.green(grey), 3);
        assertEquals(Color.green(grey), Color.blue(grey), 3);

        // pick another photo for the window, then another backdrop
        ViewGroup tools = activity.findViewById(R.id.image_config_nav);
        ((ViewGroup) tools.getChildAt(3)).getChildAt(0).performClick();
        Uri picked = photo(context, "picked", Color.CYAN, Color.CYAN);
        // Item 0 replaces the photo in the window, and item 1 further down replaces the backdrop.
        shadowOf(activity).receiveResult(chooseInDialog(activity, 0), Activity.RESULT_OK, new Intent().setData(picked));
        settle();
        assertEquals(Color.CYAN, pixel(activity, canvas, 100, 160));
        ((ViewGroup) tools.getChildAt(3)).getChildAt(0).performClick();
        shadowOf(activity).receiveResult(chooseInDialog(activity, 1), Activity.RESULT_OK,
                new Intent().setData(photo(context, "backdrop", Color.MAGENTA, Color.MAGENTA)));
        // A single-colour backdrop reads magenta at (180, 20) whether or not it is blurred.
        assertEquals(Color.MAGENTA, pixel(activity, canvas, 180, 20));
        // and the filters take the picked photo
        activity.findViewById(R.id.effects_btn).performClick();
        // The effects button now sends the picked photo rather than the earlier crop.
        assertEquals(picked, shadowOf(activity).getNextStartedActivity().getParcelableExtra("image_uri"));

        // another pip pack from the store brings its frame
        activity.findViewById(R.id.pip_btn).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        // The store is opened for a result and limited to pip packs.
        assertEquals("pips", store.getStringExtra("store_type"));
        assertTrue(store.getBooleanExtra("is_as_result", false));
        // The pack is written before the result arrives, so the activity finds its files when it
        // loads the key.
        downloadPipPack(context, "black", Color.BLACK);
        shadowOf(activity).receiveResult(store, Activity.RESULT_OK, new Intent().putExtra("key_id", "black"));
        settle();
        // The new pack's black frame replaces the white one at x = 45.
        assertEquals(Color.BLACK, pixel(activity, canvas, 45, 160));

        // the panels
        activity.findViewById(R.id.stickers_btn).performClick();
        // stickersComponent and paintComponent are fields read directly from the activity.
        assertEquals(View.VISIBLE, activity.stickersComponent.getVisibility());
        activity.stickersComponent.findViewById(R.id.stickers_store_btn).performClick();
        assertEquals("stickers", shadowOf(activity).getNextStartedActivity().getStringExtra("store_type"));
        activity.findViewById(R.id.paint_btn).performClick();
        assertEquals(View.VISIBLE, activity.paintComponent.getVisibility());
        activity.findViewById(R.id.text_btn).performClick();
        // The text button opens a dialog. It is dismissed so that it cannot become the latest
        // dialog in any later lookup.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Save opens ShareActivity on the saved picture
        shadowOf(activity).clickMenuItem(R.id.save_image_btn);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // ShareActivity receives a file path string in image_uri, not a Uri.
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("image_uri"));
        assertNotNull(saved);
        // The saved picture has the canvas's 320 px width.
        assertEquals(320, saved.getWidth());
        // the store's pack came with the launch photo again
        assertTrue(Color.red(saved.getPixel(100, 160)) > 200 && Color.green(saved.getPixel(100, 160)) < 50);
    }

    // runs FilterActivity on the request with the mono filter and hands its result back
    private static int filtered(PipActivity activity, Intent request, View canvas) throws Exception {
        // The activity is built from the very intent PipActivity started, so it receives the same
        // image_uri and extras. Child 1 of the strip is the mono filter, and settle waits for the
        // filtering work before the result is passed back.
        FilterActivity filterActivity = Robolectric.buildActivity(FilterActivity.class, request).setup().get();
        ((ViewGroup) filterActivity.findViewById(R.id.filters_strip)).getChildAt(1).performClick();
        shadowOf(filterActivity).clickMenuItem(R.id.filter_done_btn);
        settle();
        shadowOf(activity).receiveResult(request, shadowOf(filterActivity).getResultCode(), shadowOf(filterActivity).getResultIntent());
        return pixel(activity, canvas, 100, 160);
    }

    // taps an item of the change-image dialog and returns the gallery pick it starts
    private static Intent chooseInDialog(Activity activity, int item) throws Exception {
        // settle runs before the rows are read, so the dialog's list is laid out and
        // getChildAt(item) exists.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        settle();
        dialog.getRecyclerView().getChildAt(item).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        return pick;
    }

    // what the store leaves after a pip pack's download: its conf.json in pips_store_in, its
    // mask and frame in pips_<key_id>/
    private static void downloadPipPack(Context context, String key, int frameColor) throws Exception {
        // The new record is spliced in by replacing "]". This works only while the stored records
        // contain no other "]". For example, "[]" becomes "[{...square...}]", and a second call
        // turns that into "[{...square...},{...black...}]" with the comma added.
        String store = PreferenceManager.getDefaultSharedPreferences(context).getString("pips_store_in", "[]");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pips_store_in", store.replace("]",
                (store.equals("[]") ? "" : ",") + "{\"image_width\":64,\"image_height\":64,\"width\":44,\"height\":44,\"left\":32,\"top\":32,"
                        + "\"frame\":\"frame.png\",\"mask\":\"mask.png\",\"key_id\":\"" + key + "\"}]")).commit();
        // An all-black 64 x 64 mask.
        Bitmap mask = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.BLACK);
        save(mask, new File(context.getFilesDir(), "pips_" + key + "/mask.png"));
        Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        frame.eraseColor(frameColor);
        // Pixels outside 6..57 and inside 10..53 are cleared. What remains is a 4 px opaque ring
        // around a 44 px hole, which matches the record's 44 x 44 window centred on (32, 32).
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 64; y++)
                if (x < 6 || x >= 58 || y < 6 || y >= 58 || (x >= 10 && x < 54 && y >= 10 && y < 54)) frame.setPixel(x, y, Color.TRANSPARENT);
        save(frame, new File(context.getFilesDir(), "pips_" + key + "/frame.png"));
    }

    // a photo with a left and a right half
    private static Uri photo(Context context, String name, int left, int right) throws Exception {
        // 60 x 40 with the colour change at x = 30, the middle.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        for (int x = 30; x < 60; x++)
            for (int y = 0; y < 40; y++) bitmap.setPixel(x, y, right);
        File file = new File(context.getCacheDir(), name + ".png");
        save(bitmap, file);
        return Uri.fromFile(file);
    }

    private static void save(Bitmap bitmap, File file) throws Exception {
        // The pack folder pips_<key> may not exist yet.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    // runs the main looper until neither it nor the AsyncTasks' pool has anything left to do
    private static void settle() throws Exception {
        // The cast holds because the framework's AsyncTask pool is a ThreadPoolExecutor; its
        // active count and queue show pending background work.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Three quiet rounds in a row are required, because a finishing task can post new
        // main-thread work. The loop stops after 3000 rounds even if things never settle, and it
        // does so without failing.
        for (int quiet = 0, i = 0; quiet < 3 && i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
            // The real sleep gives the pool's threads time to run, since idleFor only moves the
            // main looper's clock.
            Thread.sleep(10);
        }
    }

    // the screen's pixel at (x, y) inside the view
    private static int pixel(Activity activity, View view, int x, int y) {
        // The whole window is drawn each call, so the result includes anything layered over the
        // view.
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        // The view's offset in the window turns view-relative (x, y) into screen coordinates.
        return screen.getPixel(xy[0] + x, xy[1] + y);
    }

    @Test
    public void blurKeepsAPickedBackdrop() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        downloadPipPack(context, "square", Color.WHITE);
        Intent intent = new Intent(context, PipActivity.class).putExtra("image_uri", photo(context, "halves", Color.RED, Color.GREEN))
                .putExtra("key_id", "square").putExtra("for_what", 66).putExtra("title", "PIP");
        PipActivity activity = Robolectric.buildActivity(PipActivity.class, intent).setup().get();
        settle();
        View canvas = activity.findViewById(R.id.root);
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.image_config_nav)).getChildAt(3)).getChildAt(0).performClick();
        shadowOf(activity).receiveResult(chooseInDialog(activity, 1), Activity.RESULT_OK,
                new Intent().setData(photo(context, "backdrop", Color.MAGENTA, Color.MAGENTA)));
        // less blur leaves the picked backdrop
        activity.findViewById(R.id.blur_btn).performClick();
        SeekBar blur = activity.findViewById(R.id.blur_seek);
        blur.setProgress(1);
        shadowOf(blur).getOnSeekBarChangeListener().onStopTrackingTouch(blur);
        // Changing the blur must not rebuild the backdrop from the photo: (180, 20) keeps the
        // picked magenta.
        assertEquals(Color.MAGENTA, pixel(activity, canvas, 180, 20));
    }
}
