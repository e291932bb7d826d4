// Stand-in for Google Play services (com.google.android.gms.common.api.ApiException): a service call failed,
// with a status code (e.g. 12501, sign-in cancelled). The message is "<statusCode>: <message>".
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int statusCode;

    /**
     * The real ApiException is built from a Status instead.
     */
    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
