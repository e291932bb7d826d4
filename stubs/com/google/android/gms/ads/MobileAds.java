// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the entry point.
// The stand-in ad service needs no setup, so initialize does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
        // Nothing to set up: every RewardedAd answers on its own.
    }
}
