// Stand-in for Facebook Audience Network (com.facebook.ads): the entry point.
// The stand-in ad service needs no setup: initialize only notes that it was called (a test reads it).
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    public static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
