/*
 * Starts a PayPal payment. pay posts the order ID to the paypal_payment_url read in initSDK and
 * expects PayPageData JSON whose data field holds a page URL. It then opens that URL in a
 * WebViewDialog on the main thread. Every failure (an error callback, an unparsable body or empty
 * data) reaches the game as WSdk.onResult with code 11. At most one dialog is held, and the field
 * is cleared when that dialog is dismissed.
 */
package com.cw.sdk.pay;

import android.text.TextUtils;

import com.cw.sdk.WPara;
import com.cw.sdk.WSdk;
import com.cw.sdk.SdkParams;
import com.cw.sdk.http.HttpCallback;
import com.cw.sdk.http.HttpManager;
import com.cw.sdk.log.Log;
import com.cw.sdk.pay.bean.PayPageData;
import com.cw.sdk.view.WebViewDialog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * PayPal 支付：向服务器下单拿到支付页面，在 WebViewDialog 中打开
 */
public class PayPalSdk {
    private static final int CODE_PAY_FAIL = 11;

    private static PayPalSdk instance;
    private String paymentUrl;
    private WebViewDialog mWebViewDialog;

    private PayPalSdk() {
    }

    public static PayPalSdk getInstance() {
        if (instance == null) {
            instance = new PayPalSdk();
        }
        return instance;
    }

    public void initSDK(SdkParams params) {
        // initSDK must run before pay; until then paymentUrl is null.
        paymentUrl = params.getString("paypal_payment_url");
    }

    public void pay(WPara params) {
        Log.d("CWSDK", "跳转PayPal支付对话框");
        Map<String, String> map = new HashMap<>();
        map.put("orderID", String.valueOf(params.getOrderID()));
        HttpManager.getInstance().doPost(paymentUrl, map, new HttpCallback() {
            @Override
            public void onResponse(String response) {
                Log.d("CWSDK", response);
                PayPageData pageData = null;
                try {
                    pageData = new Gson().fromJson(response, PayPageData.class);
                } catch (Exception e) {
                    Log.e("CWSDK", "PayPal response parse error: " + e);
                }
                // Gson returns null for a null body, so parse failures, null bodies and an empty
                // data field all end in payFailed.
                if (pageData == null || TextUtils.isEmpty(pageData.getData())) {
                    payFailed("PayPal order failed: " + response);
                    return;
                }
                final String pageUrl = pageData.getData();
                // No assumption is made about which thread the HTTP callback runs on; the dialog
                // is created and shown through runOnMainThread.
                WSdk.getInstance().runOnMainThread(() -> {
                    // A dialog that is still open is reused and simply loads the new page. After a
                    // dismiss, the next payment builds a new dialog on whatever WSdk.getContext
                    // returns at that moment.
                    if (mWebViewDialog == null) {
                        mWebViewDialog = new WebViewDialog(WSdk.getInstance().getContext());
                        mWebViewDialog.setOnDismissListener(dialog -> mWebViewDialog = null);
                    }
                    mWebViewDialog.loadUrl(pageUrl).setTitleText("PayPal").show();
                });
            }

            @Override
            public void onError(String msg) {
                payFailed("PayPal order failed: " + msg);
            }

            @Override
            public void loadedFinish() {
            }

            @Override
            public void showLoading() {
            }
        });
    }

    /**
     * Logs the message, then delivers code 11 with it to every SdkListener on the main thread.
     */
    private void payFailed(String msg) {
        Log.e("CWSDK", msg);
        WSdk.getInstance().runOnMainThread(() -> WSdk.getInstance().onResult(CODE_PAY_FAIL, msg));
    }
}
