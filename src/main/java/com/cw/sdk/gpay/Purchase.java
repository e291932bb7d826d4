/*
 * Parses one purchase JSON string from Play into immutable fields, reading each key with opt
 * calls, so JSONException comes only when the string is not a JSON object.
 */
package com.cw.sdk.gpay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一笔购买：由 Play 返回的购买 JSON 解析而来
 */
public class Purchase {
    private final String mOrderId;
    private final String mPackageName;
    private final String mSku;
    private final long mPurchaseTime;
    private final int mPurchaseState;
    private final String mDeveloperPayload;
    private final String mToken;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // Missing keys become empty strings or zero rather than errors, so callers cannot tell an
        // absent value from an empty one.
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        // The productId key feeds mSku, which IabHelper and Inventory use as the purchase key.
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        // token is preferred; when it is absent the purchaseToken value is used, and when both are
        // missing the token is empty, which consume reports as IABHELPER_MISSING_TOKEN.
        mToken = o.optString("token", o.optString("purchaseToken"));
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }
}
