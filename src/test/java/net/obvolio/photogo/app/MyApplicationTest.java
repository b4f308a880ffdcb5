/*
 * Checks that Robolectric's application is the MyApplication singleton and that startup has
 * initialised the image loader.
 */
package net.obvolio.photogo.app;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startsAndInitialisesTheImageLoader() {
        // assertSame rather than assertEquals: getInstance must return the very object Robolectric
        // created.
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.getInstance());
        assertTrue(ImageLoader.getInstance().isInited());
    }
}
