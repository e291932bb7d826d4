// Stand-in for Facebook Audience Network (com.facebook.ads): why an ad failed.
// A test builds one to make loading fail (see RewardedVideoAd.loadError).
package com.facebook.ads;

public final class AdError {

    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
