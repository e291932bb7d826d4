/*
 * Singleton front for payment. init builds a WPay around WSdk's current activity, and pay and
 * getPrdPrice forward to that plugin. payPlugin is set only in init, so calling either method
 * earlier throws NullPointerException.
 */
package com.cw.sdk.plugin;

import com.cw.sdk.PayPlugin;
import com.cw.sdk.WPara;
import com.cw.sdk.WPay;
import com.cw.sdk.WSdk;

/**
 * 支付插件：充值、商品价格
 */
public class CWPay {
    private static CWPay instance;
    private PayPlugin payPlugin;

    private CWPay() {
    }

    public static CWPay getInstance() {
        if (instance == null) {
            instance = new CWPay();
        }
        return instance;
    }

    public void init() {
        payPlugin = new WPay(WSdk.getInstance().getContext());
    }

    public void pay(WPara params) {
        payPlugin.pay(params);
    }

    public String getPrdPrice(String productId) {
        return payPlugin.getPrdPrice(productId);
    }
}
