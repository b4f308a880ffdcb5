/*
 * Runs OverlayActivity under Robolectric with native graphics against one stored overlay pack and
 * checks the picture it returns. The test first writes the pack's record into shared preferences
 * and its PNG into the files folder. It then launches the activity with a photo URI and the pack's
 * key, taps done, and decodes the file named by the result. Finally it samples pixels to confirm
 * that the overlay was blended over the whole photo.
 */
package net.obvolio.photogo.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import net.obvolio.photogo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayActivityTest {

    @Test
    public void keyIdDrawsThatPacksOverlayAndDoneReturnsThePicture() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a downloaded pack "leaks" with one overlay: half-transparent red
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("overlays_store_in", "[{\"key_id\":\"leaks\",\"is_my_stuff\":true}]").commit();
        // The pack folder is overlays_ followed by the record's key_id, and the overlay file
        // inside it is leaks_1.png.
        File pack = new File(context.getFilesDir(), "overlays_leaks");
        pack.mkdirs();
        Bitmap leak = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        leak.eraseColor(Color.argb(128, 255, 0, 0));
        writePng(leak, new File(pack, "leaks_1.png"));
        Bitmap input = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        input.eraseColor(Color.BLUE);
        File file = new File(context.getCacheDir(), "input.png");
        writePng(input, file);

        Intent intent = new Intent(context, OverlayActivity.class)
                .putExtra("image_uri", Uri.fromFile(file)).putExtra("key_id", "leaks");
        OverlayActivity activity = Robolectric.buildActivity(OverlayActivity.class, intent).setup().get();
        // The strip has one child, matching the pack's single overlay image.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.overlays_strip)).getChildCount());

        shadowOf(activity).clickMenuItem(R.id.filter_done_btn);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri result = shadowOf(activity).getResultIntent().getParcelableExtra("result");
        Bitmap output = BitmapFactory.decodeFile(result.getPath());
        // The output keeps the 16 x 12 input size, so the 4 x 4 overlay must be stretched over it;
        // the samples below cover two corners and the middle.
        assertEquals(16, output.getWidth());
        assertEquals(12, output.getHeight());
        // the red at half strength over the blue, all over the picture
        for (int[] xy : new int[][]{{0, 0}, {8, 6}, {15, 11}}) {
            // Half-alpha red over opaque blue blends to about red 255*128/255 = 128 and blue
            // 255*127/255 = 127; the tolerance of 3 absorbs rounding.
            int pixel = output.getPixel(xy[0], xy[1]);
            assertEquals(128, Color.red(pixel), 3);
            assertEquals(0, Color.green(pixel), 3);
            assertEquals(127, Color.blue(pixel), 3);
        }
    }

    /**
     * PNG is lossless, so the quality argument of 100 does not alter the stored pixels.
     */
    private static void writePng(Bitmap bitmap, File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
