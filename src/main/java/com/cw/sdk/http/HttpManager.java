/*
 * Lazily created singleton that runs each POST on a new thread through HttpUtils.httpPost and
 * reports the outcome to an HttpCallback.
 */
package com.cw.sdk.http;

import android.text.TextUtils;

import com.cw.sdk.log.Log;
import com.cw.sdk.utils.HttpUtils;

import java.util.Map;

public class HttpManager {
    private static HttpManager instance;

    private HttpManager() {
    }

    /**
     * synchronized keeps two first callers from creating separate instances.
     */
    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    /**
     * 后台线程 POST，结果通过 callback 返回（回调在后台线程）
     */
    public void doPost(final String url, final Map<String, String> params, final HttpCallback callback) {
        new Thread(() -> {
            if (callback != null) {
                // showLoading runs on the worker thread, so any UI work in it has to be posted to
                // the main thread.
                callback.showLoading();
            }
            String result = HttpUtils.httpPost(url, params);
            Log.d("CWSDK", "doPost url=" + url + ", result=" + result);
            if (callback == null) {
                return;
            }
            try {
                // A null or empty body is reported through onError rather than onResponse.
                if (TextUtils.isEmpty(result)) {
                    callback.onError("request failed, url=" + url);
                } else {
                    callback.onResponse(result);
                }
            } catch (Exception e) {
                Log.e("CWSDK", "doPost callback error: " + e);
                callback.onError(String.valueOf(e.getMessage()));
            } finally {
                // loadedFinish runs after either path, even when onError itself throws.
                callback.loadedFinish();
            }
        }).start();
    }
}
