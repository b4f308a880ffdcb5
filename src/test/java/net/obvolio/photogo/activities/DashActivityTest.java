/*
 * Robolectric tests of DashActivity, the photo editor, driven through its own views. Each test
 * starts a StandInServer and stores its address as the server_url preference. startDash then opens
 * the editor on an 80×60 picture with one colour in each quarter and waits until its action bar
 * shows. The tests click buttons, drag sliders and send results back from the tool screens. They
 * check the result by reading the colour at a quarter of the shown photo, by redrawing views into
 * bitmaps, and by inspecting the intents the editor starts.
 */
package net.obvolio.photogo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.obvolio.photogo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashActivityTest {

    /**
     * The colours of the top-left, top-right, bottom-left and bottom-right quarters of the picked
     * picture; after a flip or rotation, topLeft shows which quarter has moved into the top-left
     * corner.
     */
    public static final int TL = Color.RED, TR = Color.BLUE, BL = Color.GREEN, BR = Color.YELLOW;
    /**
     * Started before each test and stopped after it, so no test reuses another's server.
     */
    private StandInServer server;

    /** The stand-in server answers the panels' store lists. */
    public static StandInServer serve() throws Exception {
        // The URL below is built from whatever port the started server reports, so it must be
        // started first.
        StandInServer server = new StandInServer(0, new File("stubs/server-data")).start();
        // commit writes synchronously, so the URL is already stored when the activity starts and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_url", "http://127.0.0.1:" + server.getPort()).commit();
        return server;
    }

    @Before
    public void startServer() throws Exception {
        server = serve();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A picture in four coloured quarters, saved as a file. */
    public static Uri picture(String name, int tl, int tr, int bl, int br) throws Exception {
        // Each quarter is 40×30: the picture splits at x = 40 and y = 30.
        Bitmap picture = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.clipRect(0, 0, 40, 30);
        canvas.drawColor(tl);
        // A fresh Canvas for each quarter, because clipRect only intersects with the current clip;
        // on one canvas the second rectangle would leave an empty clip and draw nothing.
        canvas = new Canvas(picture);
        canvas.clipRect(40, 0, 80, 30);
        canvas.drawColor(tr);
        canvas = new Canvas(picture);
        canvas.clipRect(0, 30, 40, 60);
        canvas.drawColor(bl);
        canvas = new Canvas(picture);
        canvas.clipRect(40, 30, 80, 60);
        canvas.drawColor(br);
        // Files with the same name are overwritten, so repeated calls with one name reuse one
        // path.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    /** Dash as AlbumsActivity starts it for a photo picked with for_what 64, once the photo shows. */
    public static DashActivity startDash() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The (String) cast selects the String overload of putExtra, so key_id is present in the
        // extras but null.
        Intent intent = new Intent(context, DashActivity.class)
                .putExtra("image_uri", picture("picked", TL, TR, BL, BR)).putExtra("store_type", "")
                .putExtra("for_what", 64).putExtra("key_id", (String) null)
                .putExtra("color", Color.DKGRAY).putExtra("color2", Color.GRAY).putExtra("title", "Edit");
        final DashActivity activity = Robolectric.buildActivity(DashActivity.class, intent).setup().get();
        // The action bar turning visible is taken as the sign that the photo has loaded.
        waitUntil(() -> activity.findViewById(R.id.actions_layout).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Lets background tasks, posted work, animations and layout run. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds: each sleeps 10 ms of real time so background threads can progress,
        // then advances the main looper's clock by 50 ms, which is 15 s of looper time in all.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Only this final check makes a timeout fail the test; the loop itself just stops.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Runs the same round as waitUntil a fixed 20 times, about 1 s of looper time, for when there
     * is no condition to wait on.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** A finger put down at from and lifted at to (fractions of the view), moving through the middle. */
    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // All four events share t as their down time and are spaced 10 ms apart. On a
        // 400-pixel-wide view, fromX 0.5 and toX 0.75 give x values 200, 250, 300 and 300.
        long t = SystemClock.uptimeMillis();
        float w = view.getWidth(), h = view.getHeight();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX * w, fromY * h, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2 * w, (fromY + toY) / 2 * h, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX * w, toY * h, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX * w, toY * h, 0));
    }

    /** The view as it draws itself. */
    public static Bitmap draw(View view) {
        // The view must already be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static Bitmap shown(ImageView view) {
        // Throws ClassCastException if the view holds any drawable other than a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    // The colour at a quarter of the width and height of the photo the editor shows
    static int topLeft(DashActivity activity) {
        Bitmap shown = shown((ImageView) activity.findViewById(R.id.imgView));
        // On the 80×60 picture this reads pixel (20, 15), which lies inside the top-left quarter.
        return shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 4);
    }

    static View withText(View view, String text) {
        // contentEquals compares characters, so styled CharSequence text still matches plain text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        // Depth-first in child order: returns the first match, or null when no TextView carries
        // the text.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void sizePresetsRotateFlipScaleAndFullscreen() throws Exception {
        final DashActivity activity = startDash();
        final View root = activity.findViewById(R.id.root);
        activity.findViewById(R.id.image_size_btn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_sizes_layout).getVisibility());
        activity.findViewById(R.id.image_size_instagram_story_btn).performClick();
        // Each preset reshapes the root canvas. Here the height should come to about 1.778 times
        // the width, within 0.02.
        waitUntil(() -> Math.abs(root.getHeight() / (float) root.getWidth() - 1.778f) < 0.02f);
        activity.findViewById(R.id.image_size_facebook_cover_btn).performClick();
        waitUntil(() -> Math.abs(root.getWidth() / (float) root.getHeight() - 2.587f) < 0.02f);
        activity.findViewById(R.id.image_size_instagram_square_btn).performClick();
        // The square preset makes both sides equal to the activity's displayWidth.
        waitUntil(() -> root.getWidth() == activity.displayWidth && root.getHeight() == activity.displayWidth);

        // the scale slider, and full screen: the photo covers the square canvas
        activity.findViewById(R.id.image_config_btn).performClick();
        activity.findViewById(R.id.scale_btn).performClick();
        SeekBar scale = activity.findViewById(R.id.scale_slider);
        assertEquals(View.VISIBLE, scale.getVisibility());
        settle();
        ImageView image = activity.findViewById(R.id.imgView);
        drag(scale, 0.5f, 0.5f, 0.75f, 0.5f);
        // The slider sets scale to 0.005 per step: for example, progress 300 gives scale 1.5, so
        // scale above 1.2 means the drag took progress past 240.
        assertEquals(0.005f * scale.getProgress(), image.getScaleX(), 0.001f);
        assertTrue(image.getScaleX() > 1.2f);
        activity.findViewById(R.id.image_config_btn).performClick();
        activity.findViewById(R.id.image_screen_btn).performClick();
        assertTrue(activity.findViewById(R.id.image_screen_btn).isSelected());
        // The on-screen top of a scaled view is y + pivotY × (1 − scale). With y 0, pivot 300 and
        // scale 1.5 that is −150.
        float top = image.getY() + image.getPivotY() * (1 - image.getScaleY());
        // Full screen must scale the photo so it spans exactly from 0 to displayWidth vertically,
        // within a pixel.
        assertEquals(0, top, 1);
        assertEquals(activity.displayWidth, top + image.getHeight() * image.getScaleY(), 1);
        activity.findViewById(R.id.image_screen_btn).performClick();
        // Turning full screen off brings the scale back to 1.
        assertEquals(1f, image.getScaleX(), 0.001f);

        activity.findViewById(R.id.image_config_btn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_config_nav).getVisibility());
        activity.findViewById(R.id.flip_h_btn).performClick();
        // A horizontal flip moves the top-right quarter to the top-left corner.
        assertEquals(TR, topLeft(activity));
        activity.findViewById(R.id.flip_v_btn).performClick();
        // A vertical flip on top of that brings the bottom-right quarter there.
        assertEquals(BR, topLeft(activity));
        int width = shown(image).getWidth(), height = shown(image).getHeight();
        withText(activity.findViewById(R.id.image_config_nav), activity.getString(R.string.label_rotate)).performClick();
        // Rotation swaps the bitmap's width and height.
        assertEquals(height, shown(image).getWidth());
        assertEquals(width, shown(image).getHeight());
        // After both flips the bottom-left corner holds TR, and a clockwise quarter turn moves the
        // bottom-left corner to the top-left.
        assertEquals(TR, topLeft(activity));
    }

    @Test
    public void blurBackdropAndBorders() throws Exception {
        final DashActivity activity = startDash();
        final ImageView backdrop = activity.findViewById(R.id.back_v);
        activity.findViewById(R.id.blur_btn).performClick();
        final SeekBar blur = activity.findViewById(R.id.blur_slider);
        waitUntil(() -> blur.getVisibility() == View.VISIBLE);
        Bitmap blurred = shown(backdrop);
        settle();
        drag(blur, 0.1f, 0.5f, 1f, 0.5f);
        Bitmap stronger = shown(backdrop);
        // Bitmap does not override equals, so this checks that a new bitmap object was set on the
        // backdrop after the drag.
        assertNotEquals(blurred, stronger);
        // further from the middle line the red of the top left quarter mixes with the green below it
        int y = stronger.getHeight() / 2 - blur.getProgress() / 2;
        assertNotEquals(blurred.getPixel(2, y), stronger.getPixel(2, y));

        activity.findViewById(R.id.borders_btn).performClick();
        final ViewGroup borders = activity.findViewById(R.id.borders_layout);
        // The strip holds two fixed entries, then one per pattern in PatternResources.borders;
        // child 2 is pattern 0.
        waitUntil(() -> borders.getChildCount() == 2 + net.obvolio.photogo.app.PatternResources.borders.length);
        ImageView image = activity.findViewById(R.id.imgView);
        // The photo's corner pixel before any border, kept to check that removing the border
        // restores it.
        int corner = draw(image).getPixel(2, 2);
        borders.getChildAt(1).performClick();
        ViewGroup colors = activity.findViewById(R.id.colors_layout);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.colors_nav).getVisibility());
        // Colour child 3 is checked against entry 2 of R.array.colors, so the colour strip holds
        // one child ahead of the array's entries.
        colors.getChildAt(3).performClick();
        int frameColor = Color.parseColor(activity.getResources().getStringArray(R.array.colors)[2]);
        assertEquals(frameColor, draw(image).getPixel(2, 2));
        // Inside the frame, 25 pixels in from the bottom-left, the photo's bottom-left quarter
        // still shows.
        assertEquals(BL, draw(image).getPixel(25, image.getHeight() - 25));

        borders.getChildAt(2).performClick();
        // Draws border pattern 0 at the photo's size, so its corner pixel can be compared with the
        // photo's.
        Bitmap pattern = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Drawable patternDrawable = activity.getResources().getDrawable(net.obvolio.photogo.app.PatternResources.borders[0]);
        patternDrawable.setBounds(0, 0, image.getWidth(), image.getHeight());
        patternDrawable.draw(new Canvas(pattern));
        assertEquals(pattern.getPixel(2, 2), draw(image).getPixel(2, 2));
        // Picking a pattern hides the colour strip that the plain frame opened.
        assertEquals(View.GONE, activity.findViewById(R.id.colors_nav).getVisibility());

        borders.getChildAt(0).performClick();
        // Child 0 removes the border: no padding remains and the corner pixel matches the one
        // taken before.
        assertEquals(0, image.getPaddingLeft());
        assertEquals(corner, draw(image).getPixel(2, 2));
    }

    @Test
    public void cropFiltersAdjustAndOverlaysComeBackIntoTheEditor() throws Exception {
        DashActivity activity = startDash();
        ShadowActivity shadow = shadowOf(activity);
        Uri picked = activity.getIntent().getParcelableExtra("image_uri");
        // Parallel arrays: for each tool button, the screen it must start, the request code and
        // the colour of the result sent back.
        int[] ids = {R.id.image_crop_btn, R.id.effects_btn, R.id.adjust_btn, R.id.leaks_btn};
        Class<?>[] screens = {CropActivity.class, FilterActivity.class, AdjustActivity.class, OverlayActivity.class};
        int[] requests = {1, 99, 99, 98};
        int[] colors = {Color.CYAN, Color.MAGENTA, Color.WHITE, Color.BLACK};
        Uri last = picked;
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
            assertEquals(requests[i], started.requestCode);
            // crop always starts from the picked photo, the other tools from the last result
            assertEquals(i == 0 ? picked : last, started.intent.getParcelableExtra("image_uri"));
            // Each result is a picture in one colour, so topLeft shows whether the editor loaded
            // it.
            last = picture("result" + i, colors[i], colors[i], colors[i], colors[i]);
            shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("result", last));
            // Copied to final locals so the lambda can capture them.
            final DashActivity dash = activity;
            final int color = colors[i];
            waitUntil(() -> topLeft(dash) == color);
        }
    }

    @Test
    public void saveOpensShareWithTheSavedPicture() throws Exception {
        DashActivity activity = startDash();
        // Set to 1 before saving.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("photo_type", 1).commit();
        View canvas = activity.findViewById(R.id.root);
        shadowOf(activity).clickMenuItem(R.id.save_image_btn);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("image_uri"));
        // The saved file has the canvas's own size, not the picture's.
        assertEquals(canvas.getWidth(), saved.getWidth());
        assertEquals(canvas.getHeight(), saved.getHeight());
        Bitmap onScreen = draw(canvas);
        // A pixel a quarter across at mid-height must match what the canvas draws on screen.
        assertEquals(onScreen.getPixel(saved.getWidth() / 4, saved.getHeight() / 2), saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2));
        assertEquals(((ContainerActivity) activity).screenWidth, share.getIntExtra("screen_width", -1));

        // Back first closes the open panel, then asks before leaving the editor
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, activity.findViewById(R.id.image_config_nav).getVisibility());
        // The second Back opens a MaterialDialog; confirming it finishes the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MaterialDialog exit = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveOnShareKeepsEachSaveInAFileOfItsOwn() throws Exception {
        DashActivity activity = startDash();
        // Saves land in Pictures/PhotoGo on external storage.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoGo");
        // off, as Settings starts: each save replaces the one file; on: a file a save (a second apart)
        for (boolean on : new boolean[]{false, true}) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("save_on_share", on).commit();
            shadowOf(activity).clickMenuItem(R.id.save_image_btn);
            // Waits a second between saves, so saves made with the setting on fall a second apart.
            Thread.sleep(1000);
            shadowOf(activity).clickMenuItem(R.id.save_image_btn);
            // The folder keeps files from the first pass, so it holds 1 after the off pass and 3
            // after the on pass: the earlier file plus one per save.
            assertEquals(on ? 3 : 1, folder.list().length);
        }
    }

    @Test
    public void startsWithoutAStoreType() throws Exception {
        // Unlike startDash, this intent has neither store_type nor key_id extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashActivity.class)
                .putExtra("image_uri", picture("picked", TL, TR, BL, BR)).putExtra("for_what", 64)
                .putExtra("color", Color.DKGRAY).putExtra("color2", Color.GRAY).putExtra("title", "Edit");
        final DashActivity activity = Robolectric.buildActivity(DashActivity.class, intent).setup().get();
        waitUntil(() -> activity.findViewById(R.id.actions_layout).getVisibility() == View.VISIBLE);
        // The picked picture shows unchanged: TL is still in the top-left corner.
        assertEquals(TL, topLeft(activity));
    }
}
