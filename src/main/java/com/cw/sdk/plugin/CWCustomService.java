/*
 * Lazily created singleton that opens the customer-service web page. show reads the activity and
 * the "custom_service_url" parameter from WSdk, then builds and shows a WebViewDialog on the main
 * thread; a missing URL is loaded as an empty string.
 */
package com.cw.sdk.plugin;

import android.app.Activity;

import com.cw.sdk.R;
import com.cw.sdk.WSdk;
import com.cw.sdk.view.WebViewDialog;

/**
 * 客服页面
 */
public class CWCustomService {
    private static CWCustomService instance;

    private CWCustomService() {
    }

    public static CWCustomService getInstance() {
        if (instance == null) {
            instance = new CWCustomService();
        }
        return instance;
    }

    public void show() {
        Activity activity = WSdk.getInstance().getContext();
        String url = WSdk.getInstance().getSDKParams().getString("custom_service_url");
        WSdk.getInstance().runOnMainThread(() -> new WebViewDialog(activity)
                .loadUrl(url == null ? "" : url)
                .setTitleText(activity.getString(R.string.cw_contact_service))
                .show());
    }
}
