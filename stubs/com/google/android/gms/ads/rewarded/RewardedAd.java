// Stand-in for Google Mobile Ads (com.google.android.gms.ads.rewarded): a rewarded ad of the stand-in ad service.
// loadAd loads an ad for any unit; a shown ad opens, grants one reward (type "coins", amount 1) and closes.
// An ad can be shown once; showing it unloaded fails with error code 1.
// Every callback is posted on the main Looper (under Robolectric, idle the main looper to deliver it).
// Test hook: public static int loadErrorCode — while it is not 0, every load fails with that code
// (onRewardedAdFailedToLoad(loadErrorCode)); 0, the default, lets loads succeed. A test sets it back to 0.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public final class RewardedAd {

    public static volatile int loadErrorCode = 0;

    private volatile boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        // Any ad unit has an ad.
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        int errorCode = loadErrorCode;
        post(() -> {
            if (errorCode != 0) {
                callback.onRewardedAdFailedToLoad(errorCode);
            } else {
                loaded = true;
                callback.onRewardedAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) {
            post(() -> callback.onRewardedAdFailedToShow(1));
            return;
        }
        loaded = false;
        post(() -> {
            callback.onRewardedAdOpened();
            callback.onUserEarnedReward(new RewardItem("coins", 1));
            callback.onRewardedAdClosed();
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
