// Stand-in for Google Mobile Ads' RewardItem (the reward a watched video grants; none is ever granted here).
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
