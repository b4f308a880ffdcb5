// Stand-in for Google Mobile Ads' MediationAdapter (the type of a mediation network's adapter class).
package com.google.android.gms.ads.mediation;

public interface MediationAdapter {
}
