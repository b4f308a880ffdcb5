// Stand-in for Google Mobile Ads' AdView (banner): a plain empty view; every load ends in "no fill", so nothing is shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    // No fill: the view stays empty.
    public void loadAd(AdRequest request) {
    }
}
