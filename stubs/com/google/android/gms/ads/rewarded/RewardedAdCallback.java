// Stand-in for Google Mobile Ads (com.google.android.gms.ads.rewarded): told what a shown RewardedAd does.
// Called on the main thread.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {

    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
