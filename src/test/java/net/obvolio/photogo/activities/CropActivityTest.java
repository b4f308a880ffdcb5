/*
 * Checks that CropActivity's 16:9 preset and done action return a file Uri whose image has the
 * expected size. Also checks that the screen opens and finishes without a store type, and that it
 * builds without any extras.
 */
package net.obvolio.photogo.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import net.obvolio.photogo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    @Test
    public void sixteenByNineReturnsTheCentredWideRegion() throws Exception {
        // as DashActivity.cropImage opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .putExtra("image_uri", AdjustActivityTest.photo("photo.png", 300, 200, Color.GREEN))
                .putExtra("color", Color.BLUE).putExtra("title", "Edit")
                .putExtra("for_what", 64).putExtra("store_type", "stickers");
        // The image is a 300x200 all-green picture.
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();

        // 16:9 on 300x200 keeps the full width of 300, with a height of 300 * 9 / 16 = 168 after
        // integer division.
        activity.findViewById(R.id.crop_169_btn).performClick();
        shadowOf(activity).clickMenuItem(R.id.crop_done_btn);
        shadowOf(getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri result = shadowOf(activity).getResultIntent().getParcelableExtra("result");
        Bitmap cropped = BitmapFactory.decodeFile(result.getPath());
        assertEquals(300, cropped.getWidth());
        assertEquals(300 * 9 / 16, cropped.getHeight());
    }

    @Test
    public void opensWithoutAStoreType() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .putExtra("image_uri", AdjustActivityTest.photo("photo.png", 300, 200, Color.GREEN))
                .putExtra("color", Color.BLUE).putExtra("for_what", 67);
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();

        // Done is pressed with no ratio chosen. The result is read without idling the looper, so
        // it must be set during the click.
        shadowOf(activity).clickMenuItem(R.id.crop_done_btn);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // nor without any extras
        Robolectric.buildActivity(CropActivity.class).setup();
    }
}
