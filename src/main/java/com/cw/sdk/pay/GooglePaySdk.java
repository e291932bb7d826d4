/*
 * Runs Google Play in-app billing through an IabHelper singleton. initSDK reads the notify URL and
 * public key, starts helper setup, and registers a WSdk listener and activity callbacks, so owned
 * purchases are re-checked after each login and activity results reach the helper. pay first
 * queries owned purchases: any found are posted to the server on a worker thread, and a new
 * purchase flow starts only when the requested product is not among them. Once the server accepts,
 * purchases are consumed on the UI thread, and consuming the current product runs the query again,
 * which then starts the purchase.
 */
package com.cw.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.cw.sdk.ActivityLifeCycleAdapter;
import com.cw.sdk.DefListener;
import com.cw.sdk.WPara;
import com.cw.sdk.WPsult;
import com.cw.sdk.WSdk;
import com.cw.sdk.SdkParams;
import com.cw.sdk.gpay.IabHelper;
import com.cw.sdk.gpay.IabResult;
import com.cw.sdk.gpay.Purchase;
import com.cw.sdk.gpay.SkuDetails;
import com.cw.sdk.util.SharedPreferencesUtils;
import com.cw.sdk.utils.HttpUtils;
import com.cw.sdk.verify.UToken;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GooglePaySdk{
    /**
     * Null until initSDK runs; the activity and consume callbacks check it before use.
     */
    public IabHelper mHelper;
    /**
     * Set only by a successful setup callback; queries are skipped while it is false.
     */
    private boolean isInit;
    private static GooglePaySdk instance = null;
    private String notifyServerUrl;
    private String publicKey;
    private GooglePaySdk(){

    }

    public static GooglePaySdk getInstance() {
        if (instance == null) {
            instance = new GooglePaySdk();
        }
        return instance;
    }

    /**
     * Parameters are parsed first because the helper is built with publicKey.
     */
    public void initSDK(SdkParams params) {
        parseSDKParams(params);
        Activity activity = WSdk.getInstance().getContext();
        initSDK(activity);
    }

    private void initSDK(Activity activity) {
        logDebug("start init");
        mHelper = new IabHelper(activity,publicKey);
        mHelper.enableDebugLogging(true);
        // Setup finishes asynchronously, reporting code 22 on failure and 1 on success through
        // WSdk.onResult.
        mHelper.startSetup(result -> {
            logDebug(result.getMessage());
            if (result.isFailure()) {
                logDebug("init failed！");
                WSdk.getInstance().onResult(22,"there was a problem"+result);
                return;
            }
            logDebug("init suc！");
            WSdk.getInstance().onResult(1,"init success"+result);
            isInit = true;
        });

        // After each auth result, owned purchases are checked with null params, which notifies the
        // server and consumes them but never starts a new purchase.
        WSdk.getInstance().setSDKListener(new DefListener(){
            @Override
            public void onAuthResult(UToken uToken) {
                if (isSDKInit()){
                    queryInventoryAsync(null);
                }
            }
        });
        // Destroy releases the helper, and activity results are offered to the helper before the
        // parent handler.
        WSdk.getInstance().setActivityCallback(new ActivityLifeCycleAdapter() {
            @Override
            public void onStart() {
                logDebug("start called");
                super.onStart();
            }

            @Override
            public void onDestroy() {
                logDebug("destroy called");
                dispose();
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (mHelper == null) return;
                if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                logDebug("onActivityResult("+requestCode+","+resultCode+","+data);
                super.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    private void parseSDKParams(SdkParams params) {
        // init in PluginPaySdk reads its notify URL from this same key.
        notifyServerUrl = params.getString("callback_url_google");
        publicKey = params.getString("public_key");
    }


    private void logDebug(String msg) {
            Log.d("CWSDK",msg);
    }

    public void pay(WPara params) {
        queryInventoryAsync(params);
    }

    /**
     * Called on a worker thread because httpPost returns its response directly. Purchases and sku
     * details are paired by index, so the two lists must line up; each JSON object merges the
     * product fields with the purchase fields.
     */
    private void notifyServerPayment(final List<Purchase> result, final List<SkuDetails> skuDetailList,
                                     final WPara params) {
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject jsonObject;
            for (int i = 0; i < result.size(); ++i) {
                jsonObject = new JSONObject();
                jsonObject.put("title", skuDetailList.get(i).getTitle());
                jsonObject.put("description", skuDetailList.get(i).getDescription());
                jsonObject.put("currency_code", skuDetailList.get(i).getCurrency_code());
                jsonObject.put("amount_micros", skuDetailList.get(i).getAmount_micros());
                jsonObject.put("price", skuDetailList.get(i).getPrice());

                jsonObject.put("developerPayload", result.get(i).getDeveloperPayload());
                jsonObject.put("orderId", result.get(i).getOrderId());
                jsonObject.put("packageName", result.get(i).getPackageName());
                jsonObject.put("productId",result.get(i).getSku());
                jsonObject.put("purchaseState", result.get(i).getPurchaseState());
                jsonObject.put("purchaseTime", result.get(i).getPurchaseTime());
                jsonObject.put("purchaseToken", result.get(i).getToken());

                jsonArray.put(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Form fields carry the channel, the user id and the purchase array as a JSON string.
        final Map<String, String> map = new HashMap<>();
        map.put("channelID", "" + WSdk.getInstance().getCurrChannel());
        map.put("purchaseJsonData", jsonArray.toString());
        map.put("userID", WSdk.getInstance().getUToken().getUserID() + "");
        String response = HttpUtils.httpPost(notifyServerUrl,map);
        logDebug(response);
        logDebug("vertify response:" + response);
        int state = 0;
        try {
            state = new JSONObject(response).getInt("state");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing or unparsable state counts as 0, and then nothing is consumed, so the next
        // query sends the same purchases again.
        if (state == 0) {
            return;
        }
        // Any non-zero state consumes every listed purchase on the UI thread; only state 5 also
        // reports results to the game.
        WSdk.getInstance().getContext().runOnUiThread(() -> consumeAsync(result, params));
        if (state == 5) {
            try {
                for (Purchase purchase : result) {
                    try {
                        WPsult payResult = new WPsult();
                        // startPay stores each WPara under its order id, which it also passes to
                        // launchPurchaseFlow; here the key is the purchase's developer payload,
                        // and a purchase with no stored entry reports nothing.
                        String jsonParams = (String)SharedPreferencesUtils.getParam(WSdk.getInstance().getContext(), purchase.getDeveloperPayload(), "");
                        WPara savedParams =  new Gson().fromJson(jsonParams, WPara.class);
                        if (savedParams != null){
                            payResult.setProductID(savedParams.getProductId());
                            payResult.setProductName(savedParams.getProductName());
                            String json = new Gson().toJson(savedParams);
                            payResult.setExtension(json);
                            WSdk.getInstance().onPayResult(payResult);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With null params only server notices and consumption happen; with params, the flow starts
     * unless that product is already owned, in which case the owned copy is consumed first and
     * this query runs again.
     */
    private void queryInventoryAsync(final WPara params) {
        if (!isSDKInit()) {
            return;
        }
        try {
            mHelper.queryInventoryAsync(true, null, null, (result, inv) -> {
                if (result.isFailure()) {
                    // A failed query and any exception in the handler both report code 11.
                    WSdk.getInstance().onResult(11,"query failed");
                    return;
                }

                try {
                    List<Purchase> allPurchases = inv.getAllPurchases();
                    boolean purchasedLatest = false;
                    logDebug("all products counts:" + allPurchases.size());
                    List<SkuDetails> skuDetailsList = new ArrayList<>();
                    for (int i = 0; i < allPurchases.size(); i++) {
                        Purchase purchase = allPurchases.get(i);
                        SkuDetails skuDetails = inv.getSkuDetails(purchase.getSku());
                        logDebug(skuDetails.getSku());
                        // Position i matches the purchase at i, which notifyServerPayment relies
                        // on.
                        skuDetailsList.add(i, skuDetails);
                        if(params != null && params.getProductId().equals(purchase.getSku())){
                            purchasedLatest = true;
                        }
                    }
                    if (allPurchases.size() > 0) {
                        // The server call runs off the callback thread; the purchase flow below
                        // can start before it returns.
                        new Thread(() -> notifyServerPayment(allPurchases, skuDetailsList, params)).start();
                    }

                    // 仍需支付
                    if (params != null && !purchasedLatest) {
                        startPay(params);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    WSdk.getInstance().onResult(11, "error");
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves params as JSON under the order id before launching, so notifyServerPayment can rebuild
     * the WPara later.
     */
    public void startPay(WPara params) {
        SharedPreferencesUtils.setParam(WSdk.getInstance().getContext(), params.getOrderID(), new Gson().toJson(params));
        try {
            mHelper.launchPurchaseFlow(
                    WSdk.getInstance().getContext(),
                    params.getProductId(),
                    2048,
                    (result, info) -> {
                        // Failure reports 11; success reports 10 and runs a null-params query,
                        // which sends the new purchase to the server and consumes it.
                        if (result.isFailure()) {
                            logDebug("pay failed！");
                            WSdk.getInstance().onResult(11,"error purchasing" + result);
                            return;
                        }
                        logDebug("pay suc！");
                        WSdk.getInstance().onResult(10, "success purchasing" + result);
                        queryInventoryAsync(null);
                    },
                    params.getOrderID());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only results for the current product are acted on, matched to purchases by position; with
     * null params every result is skipped.
     */
    private void consumeAsync(List<Purchase> purchases, final WPara params) {
        if (mHelper == null) return;
        if (purchases == null) return;
        try {
            mHelper.consumeAsync(purchases, (purchaseList, results) -> {
                if (mHelper == null) return;
                for (IabResult result : results) {
                    // A successful consume of the requested product queries again, and that query
                    // starts a new purchase.
                    if (params == null || !params.getProductId().equals(purchaseList.get(results.indexOf(result)).getSku())) {
                        continue;
                    }
                    if (result.isSuccess()) {
                        logDebug("consume suc！");
                        queryInventoryAsync(params);
                    } else {
                        logDebug("consume failed！");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the helper when the activity is destroyed; an async operation still in progress is
     * only logged.
     */
    private void dispose() {
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isSDKInit() {
        return isInit;
    }
}
