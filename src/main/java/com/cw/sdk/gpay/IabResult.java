/*
 * Immutable outcome of a billing step pairing a code with a message; success means exactly
 * BILLING_RESPONSE_RESULT_OK, so Play error codes and helper codes alike count as failures.
 */
package com.cw.sdk.gpay;

/**
 * 一次计费操作的结果：response 为 0 表示成功，其余为 Play 的应答码或本 SDK 的负数错误码
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
