/*
 * Launches ScrapbookActivity with two solid-colour photos, saves, and checks the picture handed to
 * ShareActivity. A server from DashActivityTest.serve runs around each test because the panels
 * fetch the sticker and background stores. photo writes each picture as a PNG in the cache folder
 * and returns its file URI as a string, the form the uris_list extra takes.
 */
package net.obvolio.photogo.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import net.obvolio.photogo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScrapbookActivityTest {

    private StandInServer server;

    // the panels fetch the sticker and background stores
    @Before
    public void startServer() throws Exception {
        // Started before each test and stopped after it, so each test gets its own server.
        server = DashActivityTest.serve();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Package-private and static, so other tests in this package can reuse it.
     */
    static String photo(Context context, String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file).toString();
    }

    @Test
    public void savesThePhotosAsStickersOnTheCanvasAndOpensShare() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Stored before the launch, so the activity can read it from its start.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("photo_type", 1).commit();
        ArrayList<String> uris = new ArrayList<>();
        uris.add(photo(context, "red.png", 40, 30, Color.RED));
        uris.add(photo(context, "blue.png", 30, 40, Color.BLUE));

        Intent intent = new Intent(context, ScrapbookActivity.class).putStringArrayListExtra("uris_list", uris)
                .putExtra("color", Color.DKGRAY).putExtra("color2", Color.GRAY).putExtra("for_what", 62).putExtra("title", "Scrapbook");
        ScrapbookActivity activity = Robolectric.buildActivity(ScrapbookActivity.class, intent).setup().get();
        // Running the posted work places the photos on the canvas before the save.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.save_image_btn);

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("image_uri"));
        // two photos: a 2 x 2 grid of cells half the canvas wide, the photos in the top row
        int cell = activity.canvasWidth / 2;
        assertEquals(activity.canvasWidth, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(cell / 2, cell / 2));
        assertEquals(Color.BLUE, saved.getPixel(cell + cell / 2, cell / 2));
        assertEquals(Color.WHITE, saved.getPixel(cell, cell + cell / 2));
    }
}
