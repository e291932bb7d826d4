/*
 * Checked exception for a failed synchronous billing call; it wraps the response code and message
 * in an IabResult that callers read through getResult.
 */
package com.cw.sdk.gpay;

/**
 * 同步计费调用失败时抛出，携带失败的 IabResult
 */
public class IabException extends Exception {
    private final IabResult mResult;

    public IabException(int response, String message) {
        this(response, message, null);
    }

    public IabException(int response, String message, Throwable cause) {
        super(message, cause);
        mResult = new IabResult(response, message);
    }

    public IabResult getResult() {
        return mResult;
    }
}
