// Stand-in for Facebook Audience Network (com.facebook.ads): why an ad failed.
// A test builds one to make loading fail (see RewardedVideoAd.loadError).
package com.facebook.ads;

public final class AdError {

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
