// Stand-in for Vungle's AdMob mediation adapter (interstitial); named only as the key of its network extras.
package com.vungle.mediation;

import com.google.android.gms.ads.mediation.MediationAdapter;

public class VungleInterstitialAdapter implements MediationAdapter {
}
