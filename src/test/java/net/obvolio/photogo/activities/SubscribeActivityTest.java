/*
 * Checks that a subscription which billing reports as bought still leaves the user without pro
 * access when the local server refuses it. It checks this both when the activity starts and after
 * the subscribe button is pressed.
 */
package net.obvolio.photogo.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import com.anjlab.android.iab.v3.BillingProcessor;

import net.obvolio.photogo.R;
import net.obvolio.photogo.app.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;


import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {

    private StandInServer server;

    @After
    public void tearDown() {
        // Purchases recorded on BillingProcessor outlive a test unless cleared here. The server
        // started inside the test is stopped afterwards.
        BillingProcessor.clearPurchases();
        server.stop();
    }

    @Test
    public void subscribingLeavesTheUserUnpaid() throws Exception {
        // Runs AsyncTask work inline on the calling thread, so the verification with the server is
        // done by the time the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = DashActivityTest.serve();
        // billing reports the subscription; the server refuses it
        BillingProcessor.recordPurchase(SubscribeActivity.SUBSCRIPTION_ID);

        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        // Drains the main looper so that startup callbacks, including the purchase check, finish
        // before the assertions.
        shadowOf(getMainLooper()).idle();
        assertFalse(AppPreferences.getInstance().isProPurchased());
        assertFalse(activity.isFinishing());

        // the store answers unpaid
        activity.findViewById(R.id.subscribe_btn).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.subscription_failed), ShadowToast.getTextOfLatestToast());
        // Reads the raw isProPurchased preference as well as AppPreferences, so a flag written by
        // either path would fail the test.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isProPurchased", false));
    }
}
