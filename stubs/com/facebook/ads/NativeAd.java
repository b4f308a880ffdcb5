// Stand-in for Facebook Audience Network's NativeAd: never loaded, so it has no ad text.
package com.facebook.ads;

public class NativeAd {

    public String getAdSocialContext() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }
}
