/*
 * Runs in-game purchases from one static singleton. init reads a currency rate, starts a
 * background fetch of the product map and store prices, then initialises the Google Pay, plugin,
 * PayPal and Adyen back ends. pay unpacks a JSON product descriptor, then either starts Google Pay
 * directly or, when the descriptor asks for it and the role level is high enough, shows a notice,
 * an H5 page, a confirm dialog or a payment list. getPrdPrice reads the prices that the background
 * thread writes into a synchronized map. State shared across calls includes the last pay time and
 * one reused payment list dialog.
 */
package com.cw.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.cw.sdk.gpay.Inventory;
import com.cw.sdk.gpay.SkuDetails;
import com.cw.sdk.pay.AdyenSdk;
import com.cw.sdk.pay.GooglePaySdk;
import com.cw.sdk.pay.PluginPaySdk;
import com.cw.sdk.pay.PayPalSdk;
import com.cw.sdk.pay.bean.PayWayInfo;
import com.cw.sdk.pay.bean.PayWayItem;
import com.cw.sdk.plugin.CWCustomService;
import com.cw.sdk.utils.HttpUtils;
import com.cw.sdk.view.loading.KProgressHUD;
import com.cw.sdk.view.pay.H5Dialog;
import com.cw.sdk.view.pay.PayConfirmDialog;
import com.cw.sdk.view.pay.PayListDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kotlin.Triple;

import org.json.JSONArray;
import org.json.JSONObject;

public class WPaySdk {
    private final String TAG = this.getClass().getName();
    private PayListDialog mPayListDialog;
    private static WPaySdk instance;
    /**
     * Time in milliseconds of the last accepted pay call; the initial 0 lets the first call
     * through.
     */
    private long lastPayTime = 0;
    /**
     * Rate passed to the confirm dialog; it stays 1.0 when default_amount_rate is missing or
     * unreadable.
     */
    private Double mCurrencyRate = 1.0d;
    /**
     * Maps a gprd product ID to (iprd ID, fetched store price, default price). The price slot
     * starts empty and is filled by the inventory query in init, which runs on another thread, so
     * the map is synchronized.
     */
    private Map<String, Triple<String, String, String>> priceMap = Collections.synchronizedMap(new HashMap<String, Triple<String, String, String>>());

    private WPaySdk() {
    }

    public static WPaySdk getInstance() {
        if (null == instance)
            instance = new WPaySdk();
        return instance;
    }

    public void init(SdkParams params) {
        try {
            mCurrencyRate = params.getDouble("default_amount_rate");
        } catch (Exception e) {
            mCurrencyRate = 1.0d;
        }
        // The product list is fetched off the calling thread, so prices may still be missing when
        // getPrdPrice is first called; an empty response or a parse failure leaves the map as it
        // was.
        new Thread(() -> {
            String result = HttpUtils.httpGet(WSdk.getInstance().getSDKParams().getString("prdmap_url"), new HashMap<String, String>() {{
                put("appID", String.valueOf(WSdk.getInstance().getAppID()));
                put("channelID", String.valueOf(WSdk.getInstance().getCurrChannel()));
            }});
            if (TextUtils.isEmpty(result)) {
                return;
            }

            try {
                JSONArray itemList = new JSONObject(result).optJSONArray("data");
                if (itemList == null) {
                    return;
                }
                JSONObject itemObj;
                //获取所有商品参数
                for (int i = 0; i < itemList.length(); i++) {
                    if ((itemObj = itemList.getJSONObject(i)) == null) {
                        continue;
                    }
                    String gprd = itemObj.optString("gprd");
                    String iprd = itemObj.optString("iprd");
                    String def = itemObj.optString("def");
                    // Entries lacking either ID are dropped, and a repeated gprd overwrites the
                    // earlier entry.
                    if (TextUtils.isEmpty(gprd) || TextUtils.isEmpty(iprd)) {
                        continue;
                    }
                    priceMap.put(gprd, new Triple<String, String, String>(iprd, "", def));
                }
                try {
                    // The query asks for both the gprd keys and the iprd values, but returned
                    // details are matched only against iprd, so only that ID's price is stored.
                    final ArrayList<String> skuList = new ArrayList<String>(priceMap.keySet());
                    for (Triple<String, String, String> price : priceMap.values()) {
                        skuList.add(price.getFirst());
                    }
                    Inventory inventory = GooglePaySdk.getInstance().mHelper.queryInventory(true, skuList, null);
                    for (Map.Entry<String, SkuDetails> entry : inventory.mSkuMap.entrySet()) {
                        SkuDetails skuDetails = entry.getValue();
                        for (Map.Entry<String, Triple<String, String, String>> m : priceMap.entrySet()) {
                            Triple<String, String, String> ev = m.getValue();
                            if (entry.getKey().equals(ev.getFirst())) {
                                // The entry keeps its gprd key and default price, so the default
                                // still serves as a fallback.
                                priceMap.put(m.getKey(), new Triple<String, String, String>(ev.getFirst(), skuDetails.getPrice(), ev.getThird()));
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();

        GooglePaySdk.getInstance().initSDK(params);
        PluginPaySdk.getInstance().init(params);
        PayPalSdk.getInstance().initSDK(params);
        AdyenSdk.getInstance().init(params);
    }

    public void pay(WPara params) {
        // 防止2秒内频繁点击支付
        if (System.currentTimeMillis() - lastPayTime < 2000) {
            return;
        }
        lastPayTime = System.currentTimeMillis();
        Log.d("CWSDK", params.toString());
        String currency = WSdk.getInstance().getSDKParams().getString("default_currency");
        String payShowPrivacy = WSdk.getInstance().getSDKParams().getString("pay_show_pravicy");
        // An empty default_currency falls back to USD.
        if (!TextUtils.isEmpty(currency)) {
            params.setCurrencyCode(currency);
        } else {
            params.setCurrencyCode("USD");
        }
        try {
            String productId = params.getProductId();
            // A descriptor that arrives wrapped in quotes with escaped inner quotes is unwrapped:
            // backslashes are removed first, then the first and last characters, so
            // "{\"productId\":\"p1\"}" becomes {"productId":"p1"}.
            if (null != productId && productId.length() > 2 && productId.startsWith("\"")) {
                productId = productId.replace("\\", "");

                productId = productId.substring(1);
                productId = productId.substring(0, productId.length() - 1);

                params.setProductId(productId);
            }

            // The whole descriptor is kept as the extension before the product ID is replaced by
            // its productId field below.
            params.setExtension(productId);
            PayWayInfo payWays = new Gson().fromJson(productId, PayWayInfo.class);
            // A product ID that is not a JSON object throws here and ends in result code 11 with
            // "error".
            JSONObject product = new JSONObject(params.getProductId());
            String itemId = product.optString("productId");
            // A missing level reads as 0 and a missing show as false, so a descriptor without show
            // always goes straight to Google Pay.
            int level = product.optInt("level");
            boolean show = product.optBoolean("show");
            String noticemsg = product.optString("pay_notice_msg");
            params.setProductId(itemId);
            // 是否显示支付方式选择
            if (show && params.getRoleLevel() >= level) {
                // A non-empty pay_notice_msg is shown first; its confirm button continues to the
                // payment dialog, and the other button opens customer service instead.
                if (!TextUtils.isEmpty(noticemsg)) {
                    Log.d(TAG, "游戏处于公测阶段。。。");
                    Activity context = WSdk.getInstance().getContext();
                    AlertDialog dialog = new AlertDialog.Builder(context)
                            .setMessage(noticemsg)
                            .setNegativeButton(context.getResources().getString(R.string.cw_contact_service), (dialogInterface, which) -> {
                                dialogInterface.dismiss();
                                CWCustomService.getInstance().show();
                            })
                            .setPositiveButton(context.getResources().getString(R.string.cw_dialog_confirm), (dialogInterface, which) -> {
                                dialogInterface.dismiss();
                                showPayDialog(context, params, payWays, payShowPrivacy);
                            })
                            .create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else {
                    showPayDialog(WSdk.getInstance().getContext(), params, payWays, payShowPrivacy);
                }

            } else {
                // The add-to-cart event is reported right after Google Pay is started.
                GooglePaySdk.getInstance().pay(params);
                WSdk.getInstance().onAddedToCart(params);
            }

        } catch (Exception e) {
            e.printStackTrace();
            WSdk.getInstance().onResult(11, "error");
        }
    }

    /**
     * Returns the fetched store price when present, otherwise the default price, and an empty
     * string for an unknown ID; for example, before the inventory query finishes, an entry (iprd,
     * "", "0.99") yields "0.99".
     */
    String getPrdPrice(String prdId) {
        Triple<String, String, String> price = priceMap.get(prdId);
        if (price == null) {
            return "";
        }
        if (TextUtils.isEmpty(price.getSecond())) {
            return price.getThird();
        } else {
            return price.getSecond();
        }
    }

    private void showPayDialog(Activity context, final WPara params, PayWayInfo payWays, String payShowPrivacy) {
        // Unless pay_show_pravicy is exactly "true", the confirm step is skipped and the method
        // picks either the H5 page or the payment list.
        if (payShowPrivacy.isEmpty() || !"true".equals(payShowPrivacy)) {
            // 支付方式列表中含有ID为15的项时使用H5充值
            boolean isSupportH5 = false;
            // A null list counts as having no H5 item, so the payment list path is taken.
            if (payWays.getList() != null) {
                for (PayWayItem item : payWays.getList()) {
                    if (item.getId() != null && item.getId().equals("15")) {
                        isSupportH5 = true;
                    }
                }
            }
            if (isSupportH5) {
                // The progress indicator is handed to the H5 dialog.
                KProgressHUD pd = new KProgressHUD(WSdk.getInstance().getContext())
                        .setCancellable(true)
                        .show();
                String url = "https://pay-host.example:30098/cwserver/page/pay/android/payment?orderID=" + params.getOrderID();
                final H5Dialog h5Dialog = new H5Dialog(pd, params, context, url);
                // Every dismissal of the H5 dialog reports code 11 with "cancel".
                h5Dialog.setOnDismissListener(dialog -> {
                    WSdk.getInstance().onResult(11, "cancel");
                });
                h5Dialog.create();
                h5Dialog.show();

            } else {
                // One list dialog is created lazily and reused across payments, so it stays bound
                // to the Activity of the first call that creates it.
                if (mPayListDialog == null) {
                    mPayListDialog = new PayListDialog(context);
                }
                mPayListDialog.setPayList(payWays.getList()).setPayParams(params).show();
            }
        } else {
            // With the flag set to "true", a confirm dialog that receives mCurrencyRate comes
            // first; its buy-now action closes it and opens the same shared list dialog.
            final PayConfirmDialog payConfirmDialog = new PayConfirmDialog(context, params, mCurrencyRate);
            payConfirmDialog.setOnBuyNowListener(() -> {
                payConfirmDialog.dismiss();
                if (mPayListDialog == null) {
                    mPayListDialog = new PayListDialog(context);
                }
                mPayListDialog.setPayList(payWays.getList()).setPayParams(params).show();
            });
            payConfirmDialog.show();
        }
    }
}
