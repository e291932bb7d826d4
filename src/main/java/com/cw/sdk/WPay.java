/*
 * Exposes the payment plugin entry points and forwards each call to the shared WPaySdk singleton,
 * which the constructor initialises with the SDK parameters.
 */
package com.cw.sdk;

import android.app.Activity;

/**
 * 充值主调、 支持支付 、 获取商品的价格接口
 */
public class WPay implements PayPlugin {

    public WPay(Activity context) {
        WPaySdk.getInstance().init(WSdk.getInstance().getSDKParams());
    }

    /**
     * 统一充值接口
     */
    @Override
    public void pay(WPara params) {
        WPaySdk.getInstance().pay(params);
    }

    // 根据谷歌商品ID获取价格接口
    @Override
    public String getPrdPrice(String productId) {
        return WPaySdk.getInstance().getPrdPrice(productId);
    }


    /**
     * Reports every payment name as enabled.
     */
    @Override
    public boolean isEnable(String name) {
        return true;
    }
}
