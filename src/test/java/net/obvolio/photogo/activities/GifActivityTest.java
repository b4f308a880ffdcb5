/*
 * Robolectric test of GifActivity. It writes a three-frame pack to filesDir/gifs_hearts: each
 * frame is red with a clear 40×40 middle. The pack is stored in the gifs_store_in preference, and
 * the activity is opened on a blue photo. AsyncTasks run at once on the calling thread, so saving
 * completes within the click and one looper idle. The GIF named by the ShareActivity intent is
 * then read back with ImageIO to count its frames and sample one.
 */
package net.obvolio.photogo.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;

import net.obvolio.photogo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifActivityTest {

    @Test
    public void saveWritesOneGifFramePerPackFrameAndOpensShare() throws Exception {
        // Makes AsyncTask work run inline on the calling thread, so the save finishes without
        // waiting on another thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // a downloaded pack of three frames: a red border on a clear middle
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gifs_hearts");
        folder.mkdirs();
        for (int i = 1; i <= 3; i++) {
            Bitmap frame = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.RED);
            // Clears x and y from 10 to 49, leaving a red border 10 pixels wide.
            for (int x = 10; x < 50; x++) {
                for (int y = 10; y < 50; y++) {
                    frame.setPixel(x, y, Color.TRANSPARENT);
                }
            }
            FileOutputStream out = new FileOutputStream(new File(folder, i + ".png"));
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("gifs_store_in", "[{\"key_id\":\"hearts\",\"frames\":[\"1.png\",\"2.png\",\"3.png\"],\"delay\":150}]")
                .commit();

        // as CropActivity opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GifActivity.class)
                .putExtra("image_uri", AdjustActivityTest.photo("cropped.jpg", 100, 100, Color.BLUE))
                .putExtra("key_id", "hearts");
        GifActivity activity = Robolectric.buildActivity(GifActivity.class, intent).setup().get();
        activity.findViewById(R.id.save_gif_btn).performClick();
        shadowOf(getMainLooper()).idle();

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("is_gif", false));
        // Uses the first GIF reader from javax.imageio; getNumImages(true) scans the whole stream
        // to count frames.
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new File(share.getStringExtra("image_uri"))));
        assertEquals(3, reader.getNumImages(true));
        // the photo shows through the middle of each frame, the frame's border round it
        assertEquals(Color.BLUE, reader.read(2).getRGB(30, 30));
        assertEquals(Color.RED, reader.read(2).getRGB(2, 2));
    }
}
