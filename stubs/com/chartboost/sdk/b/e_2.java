// Stand-in for a Chartboost internal: the callbacks of one request (name kept as com/chartboost/sdk/d/ao.java uses it).
package com.chartboost.sdk.b;

public interface e_2 {

    void a(d_2 request);

    void b(d_2 request);

    void c(d_2 request);

    void a(d_2 request, a_2.b_2 response);
}
