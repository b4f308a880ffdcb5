// Stand-in for a Chartboost internal: holds b, the answer to a request (names kept as com/chartboost/sdk/d/ao.java uses them).
package com.chartboost.sdk.b;

public class a {

    public static class b {
    }
}
