/*
 * Checks the app buttons of ShareActivity. With a WhatsApp package registered, its button starts
 * an ACTION_SEND aimed at that package with a stream URI under the app's own authority. The
 * Instagram button, with no such package installed, shows the not-installed toast and starts
 * nothing. The FileProvider root cache is cleared by reflection before and after each test.
 */
package net.obvolio.photogo.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import net.obvolio.photogo.R;
import net.obvolio.photogo.util.ImageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

    // FileProvider keeps its roots in a static cache, while Robolectric gives each test new folders
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        // sCache is a private static map, so reflection is the only way to reach and empty it.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void sharesToAnInstalledAppAndRefusesAMissingOne() {
        // AsyncTask work now runs at once on the calling thread, so idling the main looper is
        // enough to finish a share.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        whatsapp.applicationInfo = new ApplicationInfo();
        whatsapp.applicationInfo.packageName = "com.whatsapp";
        // Only the package is registered, which is enough for the package manager to report it as
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);

        // an editor's picture, saved as the editors save it; Pictures under the external storage root, as on a device
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Bitmap picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.MAGENTA);
        // The returned path string is what ShareActivity expects in image_uri.
        String path = ImageUtils.saveBitmapToGallery(RuntimeEnvironment.getApplication(), picture, 90, true, "jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("image_uri", path).putExtra("screen_width", 320);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();

        activity.findViewById(R.id.share_whatsapp_btn).performClick();
        shadowOf(getMainLooper()).idle();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI whose authority equals the application id.
        assertEquals("net.obvolio.photogo", stream.getAuthority());

        activity.findViewById(R.id.share_instagram_btn).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.app_not_installed), ShadowToast.getTextOfLatestToast());
        // Null here means the missing app led to no started activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
