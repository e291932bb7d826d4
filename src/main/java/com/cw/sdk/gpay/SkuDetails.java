/*
 * Parses one DETAILS_LIST entry into immutable fields read with opt calls, so missing keys give
 * empty strings or zero and only a string that is not a JSON object throws.
 */
package com.cw.sdk.gpay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情：由 getSkuDetails 返回的 DETAILS_LIST 中的一条 JSON 解析而来
 */
public class SkuDetails {
    private final String mSku;
    private final String mTitle;
    private final String mDescription;
    private final String mPrice;
    private final String mCurrencyCode;
    private final long mAmountMicros;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // productId becomes the sku under which Inventory stores these details.
        mSku = o.optString("productId");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        // price is the display string as Play formats it, while price_amount_micros holds the
        // amount times one million, so 0.99 appears as 990000.
        mPrice = o.optString("price");
        mCurrencyCode = o.optString("price_currency_code");
        mAmountMicros = o.optLong("price_amount_micros");
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getCurrency_code() {
        return mCurrencyCode;
    }

    public long getAmount_micros() {
        return mAmountMicros;
    }
}
