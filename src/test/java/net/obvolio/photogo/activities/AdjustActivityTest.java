/*
 * Robolectric tests for AdjustActivity. Each test writes a solid-colour PNG into the app's cache
 * directory and opens the screen on it with the extras a caller passes. It then clicks the
 * adjustment buttons and the slider, and presses the done menu item. Finally it decodes the file
 * Uri the screen returns under "result" and checks the picture's size and its centre pixel. A file
 * that is not a picture must make the screen close instead.
 */
package net.obvolio.photogo.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.SeekBar;

import net.obvolio.photogo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdjustActivityTest {

    /**
     * Writes a width x height bitmap filled with one colour as a lossless PNG under this name in
     * the cache directory, and returns its file Uri. A second call with the same name overwrites
     * the first file. CropActivityTest reuses this helper.
     */
    static Uri photo(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    // Adjust on an 80x60 grey (100) photo, as DashActivity.openAdjustActivity opens it
    private static AdjustActivity openOnGrey() throws Exception {
        // Pixel (40, 30), which the tests read, is the centre of this 80x60 picture. Each channel
        // starts at 100.
        return open(photo("photo.png", 80, 60, Color.rgb(100, 100, 100)));
    }

    /**
     * The same opener serves both real photos and files that are not pictures.
     */
    private static AdjustActivity open(Uri image) throws Exception {
        // AsyncTasks then run straight on the calling thread, so the screen's background loading
        // finishes inside setup and idle. This must be set before the activity is built.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdjustActivity.class)
                .putExtra("image_uri", image)
                .putExtra("color", Color.BLUE).putExtra("color2", Color.DKGRAY).putExtra("title", "Edit")
                .putExtra("store_type", "stickers").putExtra("for_what", 64);
        // setup() takes the activity through create, start and resume. The idle that follows runs
        // anything those steps posted to the main looper.
        AdjustActivity activity = Robolectric.buildActivity(AdjustActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    // brightness, and exposure that joins the same chain, each give a brighter picture back
    @Test
    public void brightnessAndExposureGiveABrighterPictureBack() throws Exception {
        // Each row holds the button to press, the slider progress to set, and a red value the
        // centre pixel must beat. For example, grey 100 with brightness at 50 must come back
        // redder than 200.
        int[][] cases = {{R.id.brightness_btn, 50, 200}, {R.id.exposure_btn, 60, 140}};
        for (int[] adjustment : cases) {
            // A fresh screen for each case keeps the first adjustment out of the second one's
            // picture.
            AdjustActivity activity = openOnGrey();

            activity.findViewById(adjustment[0]).performClick();
            ((SeekBar) activity.findViewById(R.id.filter_percent_slider)).setProgress(adjustment[1]);
            // Done is a menu item, not a view. The idle lets the save and setResult finish before
            // the result is read.
            shadowOf(activity).clickMenuItem(R.id.filter_done_btn);
            shadowOf(getMainLooper()).idle();

            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            Uri result = shadowOf(activity).getResultIntent().getParcelableExtra("result");
            Bitmap adjusted = BitmapFactory.decodeFile(result.getPath());
            assertEquals(80, adjusted.getWidth());
            assertEquals(60, adjusted.getHeight());
            assertTrue(Color.red(adjusted.getPixel(40, 30)) > adjustment[2]);
        }
    }

    @Test
    public void resetLeavesThePictureAsItIs() throws Exception {
        // The flow only works if a reset never closes the screen, whatever state it is reset from.
        AdjustActivity activity = openOnGrey();

        activity.findViewById(R.id.reset_image_btn).performClick();
        assertFalse(activity.isFinishing());
        // reset while exposure (default 0, below its slider) is chosen, then another setting
        activity.findViewById(R.id.exposure_btn).performClick();
        ((SeekBar) activity.findViewById(R.id.filter_percent_slider)).setProgress(30);
        // This reset follows an exposure change to 30. Brightness is then chosen and done pressed
        // without moving the slider.
        activity.findViewById(R.id.reset_image_btn).performClick();
        activity.findViewById(R.id.brightness_btn).performClick();
        shadowOf(activity).clickMenuItem(R.id.filter_done_btn);
        shadowOf(getMainLooper()).idle();

        Uri result = shadowOf(activity).getResultIntent().getParcelableExtra("result");
        int pixel = BitmapFactory.decodeFile(result.getPath()).getPixel(40, 30);
        // A tolerance of 2 allows for rounding. Both red and blue must stay near the original grey
        // 100.
        assertEquals(100, Color.red(pixel), 2);
        assertEquals(100, Color.blue(pixel), 2);
    }

    @Test
    public void aFileThatIsNoPictureClosesTheScreen() throws Exception {
        // Plain text bytes that no bitmap decoder can read.
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("no picture".getBytes());
        }
        AdjustActivity activity = open(Uri.fromFile(text));

        assertTrue(activity.isFinishing());
        // A dialog must have been shown (getLatestDialog would otherwise be null and fail here).
        // It must no longer be showing once the screen gives up.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
