// Stand-in for Google Mobile Ads' AdRequest and its Builder: holds the network extras it was built with.
package com.google.android.gms.ads;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps only network extras; build copies them, so later adds don't alter a built request.
 */
public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    final Map<Class<? extends MediationAdapter>, Bundle> networkExtras;

    AdRequest(Map<Class<? extends MediationAdapter>, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    public static final class Builder {

        private final Map<Class<? extends MediationAdapter>, Bundle> networkExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<? extends MediationAdapter> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new HashMap<>(networkExtras));
        }
    }
}
