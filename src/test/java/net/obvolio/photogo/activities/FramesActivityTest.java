/*
 * Robolectric test of FramesActivity. It stores a frame pack with two photo places in the
 * frames_store_in preference and writes its frame image to filesDir/frames_duo. It then opens the
 * activity with a red photo and a blue photo and presses save. The test follows the started
 * ShareActivity intent to the saved file. In that file it checks that each photo fills its place
 * and that the frame's opaque green is drawn over them.
 */
package net.obvolio.photogo.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;

import net.obvolio.photogo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramesActivityTest {

    @Test
    public void savesThePhotosInTheFramePlacesUnderTheFrameAndOpensShare() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a downloaded pack: its conf.json (with key_id) in frames_store_in, its frame image in filesDir/frames_duo/
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("photo_type", 1).putString("frames_store_in",
                "[{\"key_id\":\"duo\",\"image_width\":64,\"image_height\":64,\"frame\":\"frame.png\",\"places\":["
                        + "{\"left\":17,\"top\":32,\"width\":26,\"height\":56},{\"left\":47,\"top\":32,\"width\":26,\"height\":56}]}]").commit();
        Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // The frame image keeps a green border 4 pixels wide and a green bar at x 30 to 33;
        // everything else is transparent, so the photos show through.
        frame.eraseColor(Color.GREEN);
        for (int x = 4; x < 60; x++)
            for (int y = 4; y < 60; y++)
                if (x < 30 || x >= 34) frame.setPixel(x, y, Color.TRANSPARENT);
        File dir = new File(context.getFilesDir(), "frames_duo");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "frame.png"));
        frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ArrayList<String> uris = new ArrayList<>();
        // The first photo goes in the left place, the second in the right one.
        uris.add(ScrapbookActivityTest.photo(context, "red.png", 40, 30, Color.RED));
        uris.add(ScrapbookActivityTest.photo(context, "blue.png", 30, 40, Color.BLUE));

        Intent intent = new Intent(context, FramesActivity.class).putStringArrayListExtra("uris_list", uris)
                .putExtra("key_id", "duo").putExtra("for_what", 65).putExtra("color", Color.DKGRAY).putExtra("title", "Frames");
        FramesActivity activity = Robolectric.buildActivity(FramesActivity.class, intent).setup().get();
        // Runs the main looper's pending work so the photos are placed before saving.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.save_image_btn);

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("image_uri"));
        assertEquals(activity.canvasWidth, saved.getWidth());
        // The saved picture is canvasWidth wide, so frame coordinates scale by canvasWidth / 64.
        float scale = saved.getWidth() / 64f;
        // The top-left corner of each place shows its photo's colour.
        assertEquals(Color.RED, saved.getPixel(Math.round(17 * scale), Math.round(32 * scale)));
        assertEquals(Color.BLUE, saved.getPixel(Math.round(47 * scale), Math.round(32 * scale)));
        // the frame lies over the photos
        assertEquals(Color.GREEN, saved.getPixel(Math.round(32 * scale), Math.round(32 * scale)));
        // x 2 falls on the green border.
        assertEquals(Color.GREEN, saved.getPixel(Math.round(2 * scale), Math.round(32 * scale)));
    }
}
