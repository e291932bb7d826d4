/*
 * Callback for HttpManager.doPost, where each of its methods runs on the request's worker thread.
 */
package com.cw.sdk.http;

public abstract class HttpCallback {

    public abstract void onResponse(String response);

    public abstract void onError(String msg);

    public abstract void loadedFinish();

    public abstract void showLoading();
}
