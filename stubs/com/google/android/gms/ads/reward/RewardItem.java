// Stand-in for Google Mobile Ads' RewardItem (the ads SDK is not on the class path).
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
