// Stand-in for a Chartboost internal: the request sender and its event type c_2 (names kept as com/chartboost/sdk/d/ao.java uses them).
package com.chartboost.sdk;

import com.chartboost.sdk.b.d_2;

public class e_2 {

    // No Chartboost server is reachable from the stand-in: there is nothing to send to.
    public void a(d_2 request) {
    }

    public class c_2 {

        public final int a;
        public d_2 d;

        public c_2(int a) {
            this.a = a;
        }
    }
}
