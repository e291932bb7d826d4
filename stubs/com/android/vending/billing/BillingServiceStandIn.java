// Stand-in for the Google Play Store's billing service (the service behind
// "com.android.vending.billing.InAppBillingService.BIND"). It answers unpaid: billing v3
// "inapp" is supported, there are no products and no purchases, and a buy request is never
// completed by it. Only a test's own call adds a product (addProduct) or a purchase
// (addPurchase); reset() empties both.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BillingServiceStandIn extends Service {
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ITEM_NOT_OWNED = 8;
    /** Action of the (never answered) purchase screen that a BUY_INTENT opens. */
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    private static final List<String> sProducts = new ArrayList<>();       // SkuDetails JSON
    private static final List<String[]> sPurchases = new ArrayList<>();    // {purchase JSON, signature}
    private static Context sContext;

    /** Test hook: offer a product, given as the SkuDetails JSON (productId, title, price, ...). */
    public static synchronized void addProduct(String skuDetailsJson) {
        sProducts.add(skuDetailsJson);
    }

    /** Test hook: own a purchase, given as the purchase JSON (productId, purchaseToken, ...) and its signature. */
    public static synchronized void addPurchase(String purchaseJson, String signature) {
        sPurchases.add(new String[]{purchaseJson, signature});
    }

    /** Test hook: back to no products and no purchases. */
    public static synchronized void reset() {
        sProducts.clear();
        sPurchases.clear();
    }

    private static final IInAppBillingService.Stub sBinder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> wanted = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            ArrayList<String> details = new ArrayList<>();
            synchronized (BillingServiceStandIn.class) {
                for (String json : sProducts) {
                    if (wanted != null && wanted.contains(field(json, "productId"))) details.add(json);
                }
            }
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", RESULT_OK);
            b.putStringArrayList("DETAILS_LIST", details);
            return b;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle b = new Bundle();
            Context ctx = sContext;
            if (!hasProduct(sku) || ctx == null) {
                b.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
                return b;
            }
            // A purchase screen that nobody answers: the flow ends only with the result the
            // caller's activity receives (in a test, the result the test hands in).
            Intent screen = new Intent(ACTION_PURCHASE).putExtra("sku", sku).putExtra("developerPayload", payload)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            b.putInt("RESPONSE_CODE", RESULT_OK);
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(ctx, 0, screen,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            return b;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> sigs = new ArrayList<>();
            synchronized (BillingServiceStandIn.class) {
                for (String[] p : sPurchases) {
                    skus.add(field(p[0], "productId"));
                    data.add(p[0]);
                    sigs.add(p[1]);
                }
            }
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", RESULT_OK);
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", sigs);
            return b;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (BillingServiceStandIn.class) {
                for (Iterator<String[]> it = sPurchases.iterator(); it.hasNext(); ) {
                    String json = it.next()[0];
                    String token = field(json, "purchaseToken");
                    if (token.isEmpty()) token = field(json, "token");
                    if (token.equals(purchaseToken)) {
                        it.remove();
                        return RESULT_OK;
                    }
                }
            }
            return RESULT_ITEM_NOT_OWNED;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        sContext = getApplicationContext() != null ? getApplicationContext() : this;
        return sBinder;
    }

    private static synchronized boolean hasProduct(String sku) {
        for (String json : sProducts) {
            if (field(json, "productId").equals(sku)) return true;
        }
        return false;
    }

    private static String field(String json, String name) {
        try {
            return new JSONObject(json).optString(name);
        } catch (Exception e) {
            return "";
        }
    }
}
