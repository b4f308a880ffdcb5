// Stand-in for a Chartboost internal: the request queue that drives ao (names kept as com/chartboost/sdk/d/ao.java uses them).
// Each request gets its own ao; the tasks ao posts run on the main looper and record the outcome code on the item
// (5 sent, 6 answered, 7 failed). No Chartboost server is reachable from the stand-in, so every request fails (7).
package com.chartboost.sdk.d;

import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.b.d;

import java.util.concurrent.Executor;

public class ap {

    private final Handler handler = new Handler(Looper.getMainLooper());

    final Executor a = new Executor() {
        @Override
        public void execute(Runnable task) {
            handler.post(task);
        }
    };

    final com.chartboost.sdk.e e = new com.chartboost.sdk.e();

    final Gate f = new Gate();

    public aq a(String id) {
        aq item = new aq(id);
        new ao(this, item).a(new d());
        return item;
    }

    static class Gate {

        int a;

        boolean f(String id) {
            return false;
        }
    }

    class a implements Runnable {

        private final int code;
        private final aq item;
        private final com.chartboost.sdk.b.a.b response;

        a(int code, String id, aq item, com.chartboost.sdk.b.a.b response) {
            this.code = code;
            this.item = item;
            this.response = response;
        }

        @Override
        public void run() {
            item.c = code;
            item.d = response;
        }
    }
}
