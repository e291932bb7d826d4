// Stand-in for Facebook Audience Network (com.facebook.ads): the entry point.
// The stand-in ad service needs no setup, so initialize does nothing.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        // Nothing to set up: every RewardedVideoAd answers on its own.
    }
}
