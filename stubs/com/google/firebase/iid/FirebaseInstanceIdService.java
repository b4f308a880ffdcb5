// Stand-in for Firebase's FirebaseInstanceIdService: a plain Service; a token refresh is delivered by calling onTokenRefresh, as the push service would.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
