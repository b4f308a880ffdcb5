// Stand-in for a Chartboost internal: the request sender and its event type c (names kept as com/chartboost/sdk/d/ao.java uses them).
package com.chartboost.sdk;

import com.chartboost.sdk.b.d;

public class e {

    // No Chartboost server is reachable from the stand-in: there is nothing to send to.
    public void a(d request) {
    }

    public class c {

        public final int a;
        public d d;

        public c(int a) {
            this.a = a;
        }
    }
}
