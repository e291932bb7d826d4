/*
 * Numeric type codes for the plugin kinds: user, pay, analytics and customer service.
 */
package com.cw.sdk;

public class WConstants {
    static final int PLUGIN_TYPE_USER = 1; // 用户系统
    static final int PLUGIN_TYPE_PAY = 2; // 支付系统
    static final int PLUGIN_TYPE_ANALYTICS = 5; // 统计系统
    static final int PLUGIN_TYPE_CUSTOMSERVICE = 8; // 客服系统
}
