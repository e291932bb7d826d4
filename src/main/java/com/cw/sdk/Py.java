package com.cw.sdk;

public interface Py extends Ipg {
    final int PLUGIN_TYPE = 2; // 支付系统

    void pay(WPara params);

    String getPrdPrice(String productId);
}
