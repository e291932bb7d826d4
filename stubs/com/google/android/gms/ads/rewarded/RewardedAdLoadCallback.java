// Stand-in for Google Mobile Ads (com.google.android.gms.ads.rewarded): told how loading a RewardedAd ended.
// Called on the main thread.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {

    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
