// Stand-in for Facebook Audience Network (com.facebook.ads): a rewarded video of the stand-in ad service.
// loadAd loads a video for any placement (onAdLoaded); show() plays it once: onLoggingImpression,
// onRewardedVideoCompleted (the reward), onRewardedVideoClosed. show() on an unloaded ad returns false.
// Every listener call is posted on the main Looper (under Robolectric, idle the main looper to deliver it).
// Test hook: public static AdError loadError — while it is not null, every load fails with it
// (onError(ad, loadError)); null, the default, lets loads succeed. A test sets it back to null.
// Test hook: public static boolean closedEarly — while true, the viewer closes each video before it
// completes (no onRewardedVideoCompleted); false, the default, lets videos play to the end.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class RewardedVideoAd implements Ad {

    public static volatile AdError loadError = null;
    public static volatile boolean closedEarly = false;

    private RewardedVideoAdListener listener;
    private volatile boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        // Any placement has a video.
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        listener = config.listener;
        AdError error = loadError;
        post(() -> {
            if (listener == null) {
                return;
            }
            if (error != null) {
                listener.onError(this, error);
            } else {
                loaded = true;
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        post(() -> {
            if (listener == null) {
                return;
            }
            listener.onLoggingImpression(this);
            if (!closedEarly) {
                listener.onRewardedVideoCompleted();
            }
            listener.onRewardedVideoClosed();
        });
        return true;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static final class RewardedVideoAdLoadConfigBuilder {

        private RewardedVideoAdListener listener;

        RewardedVideoAdLoadConfigBuilder() {
        }

        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig(listener);
        }
    }

    public static final class RewardedVideoLoadAdConfig {

        private final RewardedVideoAdListener listener;

        RewardedVideoLoadAdConfig(RewardedVideoAdListener listener) {
            this.listener = listener;
        }
    }
}
