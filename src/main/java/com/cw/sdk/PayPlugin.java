/*
 * Payment plugin contract: pay with a WPara, and look up a price by product ID.
 */
package com.cw.sdk;

public interface PayPlugin extends SdkPlugin {
    final int PLUGIN_TYPE = 2; // 支付系统

    void pay(WPara params);

    String getPrdPrice(String productId);
}
