// Stand-in for Firebase Analytics: logEvent writes the event to the Android log instead of sending it.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        Log.d("FirebaseAnalytics", name + " " + params);
    }

    public static class Event {
        public static final String VIEW_ITEM = "view_item";
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_CATEGORY = "item_category";
    }
}
