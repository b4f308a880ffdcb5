// Stand-in for a Chartboost internal: dispatches an event (name kept as com/chartboost/sdk/d/ao.java uses it); with no listeners here, it logs it.
package com.chartboost.sdk;

import android.util.Log;

public class j {

    public static void b(e.c event) {
        Log.d("Chartboost", "event " + event.a);
    }
}
