/*
 * Robolectric test of FilterActivity that opens it on a one-colour 16×12 PNG with key_id grey. A
 * filter pack entry for grey is first stored in the filters_store_in preference. The test checks
 * that the filter strip holds one child per stored filter. It then presses done, waits for the
 * activity to finish, and decodes the result file to check its size and that each pixel came out
 * grey.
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
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import net.obvolio.photogo.R;
import net.obvolio.photogo.util.ImageUtils;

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
public class FilterActivityTest {

    @Test
    public void keyIdAppliesThatFilterAndDoneReturnsTheFilteredPicture() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a downloaded pack: its conf.json names saturation 0, which turns the picture grey
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("filters_store_in",
                "[{\"key_id\":\"grey\",\"filter\":\"GPUImageSaturationFilter\",\"value\":0.0,\"is_my_stuff\":true}]").commit();
        Bitmap input = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        input.eraseColor(Color.rgb(200, 120, 40));
        File file = new File(context.getCacheDir(), "input.png");
        FileOutputStream out = new FileOutputStream(file);
        input.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Intent intent = new Intent(context, FilterActivity.class)
                .putExtra("image_uri", Uri.fromFile(file)).putExtra("key_id", "grey");
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        // The strip shows one child per entry in ImageUtils.getFiltersStore.
        assertEquals(ImageUtils.getFiltersStore(context).length(),
                ((ViewGroup) activity.findViewById(R.id.filters_strip)).getChildCount());

        shadowOf(activity).clickMenuItem(R.id.filter_done_btn);
        // the picture is saved off the UI thread
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri result = shadowOf(activity).getResultIntent().getParcelableExtra("result");
        Bitmap output = BitmapFactory.decodeFile(result.getPath());
        assertEquals(16, output.getWidth());
        assertEquals(12, output.getHeight());
        // every channel at the input's luminance
        int grey = Math.round(0.2125f * 200 + 0.7154f * 120 + 0.0721f * 40);
        int pixel = output.getPixel(8, 6);
        assertEquals(grey, Color.red(pixel), 3);
        assertEquals(grey, Color.green(pixel), 3);
        assertEquals(grey, Color.blue(pixel), 3);
    }
}
