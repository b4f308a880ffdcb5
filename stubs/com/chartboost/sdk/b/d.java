// Stand-in for a Chartboost internal: one request and its state (name and fields kept as com/chartboost/sdk/d/ao.java uses them).
package com.chartboost.sdk.b;

public class d {

    public int l;
    public int n;
    public final Params p = new Params();
    public boolean r;

    public static class Params {
        public int b;
    }
}
