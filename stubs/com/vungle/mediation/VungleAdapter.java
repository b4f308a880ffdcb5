// Stand-in for Vungle's AdMob mediation adapter (rewarded video); named only as the key of its network extras.
package com.vungle.mediation;

import com.google.android.gms.ads.mediation.MediationAdapter;

public class VungleAdapter implements MediationAdapter {
}
