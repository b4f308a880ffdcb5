// Stand-in for a Chartboost internal: the callbacks of one request (name kept as com/chartboost/sdk/d/ao.java uses it).
package com.chartboost.sdk.b;

public interface e {

    void a(d request);

    void b(d request);

    void c(d request);

    void a(d request, a.b response);
}
