// Stand-in for Facebook Audience Network's NativeAdsManager: it never holds a loaded ad ("no fill").
package com.facebook.ads;

import android.content.Context;

public class NativeAdsManager {

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public boolean isLoaded() {
        return false;
    }

    // No ad is ever loaded.
    public NativeAd nextNativeAd() {
        return null;
    }
}
