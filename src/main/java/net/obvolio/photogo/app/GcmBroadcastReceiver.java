/*
 * Forwards each broadcast it receives to MyFirebaseMessagingService by setting the intent's
 * component, starts that service under a wake lock through WakefulBroadcastReceiver, and reports
 * RESULT_OK back to the sender.
 */
package net.obvolio.photogo.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context,intent.setComponent(new ComponentName(context.getPackageName(), MyFirebaseMessagingService.class.getName())));
        setResultCode(Activity.RESULT_OK);
    }
}
