// Stand-in for a Chartboost internal: one queued request, its id and its outcome (name kept as com/chartboost/sdk/d/ao.java uses it).
package com.chartboost.sdk.d;

import com.chartboost.sdk.b.a;

public class aq {

    public final String b;
    public int c;
    public a.b d;

    aq(String b) {
        this.b = b;
    }
}
