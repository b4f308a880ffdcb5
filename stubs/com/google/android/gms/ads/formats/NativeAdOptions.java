// Stand-in for Google Mobile Ads' NativeAdOptions and its Builder (default options).
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {

    NativeAdOptions() {
    }

    public static final class Builder {

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
