// Stand-in for a Chartboost internal: holds b_2, the answer to a request (names kept as com/chartboost/sdk/d/ao.java uses them).
package com.chartboost.sdk.b;

public class a_2 {

    public static class b_2 {
    }
}
