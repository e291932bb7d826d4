/*
 * Runs an Adyen payment through a lazily created singleton. init reads the session and callback
 * URLs, takes language and country from the default Locale, and starts a retry of any stored
 * settlement notices. pay starts a PaymentRequest whose listener posts a signed order string to
 * the session URL and returns the server's data to Adyen; on an authorised or received payment it
 * posts the payload to the callback URL and reports to WSdk. A failed callback post is queued in
 * the "Adyen" SharedPreferences, and a Timer reposts queued entries every 20 seconds, dropping
 * each one the server answers with state 1.
 */
package com.cw.sdk.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.adyen.core.PaymentRequest;
import com.adyen.core.interfaces.HttpResponseCallback;
import com.adyen.core.interfaces.PaymentDataCallback;
import com.adyen.core.interfaces.PaymentRequestListener;
import com.adyen.core.models.Payment;
import com.adyen.core.models.PaymentRequestResult;
import com.adyen.core.utils.AsyncHttpClient;
import com.cw.sdk.R;
import com.cw.sdk.WPara;
import com.cw.sdk.WPsult;
import com.cw.sdk.WSdk;
import com.cw.sdk.SdkParams;
import com.cw.sdk.plugin.CWCustomService;
import com.cw.sdk.utils.Md5Utils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInstance creates the single instance without locking; the order fields below are shared
 * between the two listener callbacks of pay.
 */
public class AdyenSdk {
    private static AdyenSdk instance;

    private String sessionUrl;
    private String callbackUrl;
    private String languageCode;                //语言
    private String countryCode;                 //国家

    private String orderID;                     //订单号
    private String currency;                    //币种
    private String price;                       //价格
    /**
     * Rounds left for the current repost timer: postDelay resets it to 3 and each tick decrements
     * first, so ticks at 20, 40 and 60 seconds repost and the tick at 80 seconds cancels.
     */
    private int repeatTimes = 3;
    /**
     * Only the latest timer is kept, so each postDelay call cancels the previous schedule before
     * starting a new one.
     */
    private Timer repostTimer;
    private String TAG = AdyenSdk.class.getSimpleName();

    public static AdyenSdk getInstance() {
        if (instance == null) {
            instance = new AdyenSdk();
        }
        return instance;
    }

    /**
     * WSdk must already hold a context, because postDelay reads SharedPreferences through it.
     */
    public void init(SdkParams params) {
        sessionUrl = params.getString("adyen_session_url");
        callbackUrl = params.getString("adyen_callback_url");
        myLog("AdyenSessionURL", sessionUrl);
        myLog("AdyenCallBackURL", callbackUrl);

        // 获取手机语言
        Locale locale = Locale.getDefault();
        // A default locale of en_US gives language "en" and country "US", later joined into
        // shopperLocale "en-US".
        languageCode = locale.getLanguage();//这是手机语言
        countryCode = locale.getCountry();//这是手机国家编码
        // Picks up settlement notices that failed in an earlier run.
        postDelay();
    }

    public void pay(final WPara params) {
        final WSdk sdk = WSdk.getInstance();
        // Adyen calls onPaymentDataRequested first with a token, then onPaymentResult when the
        // flow ends; the order fields stored in the first callback are the ones the second one
        // uses.
        PaymentRequest paymentRequest = new PaymentRequest(sdk.getContext(), new PaymentRequestListener() {
            @Override
            public void onPaymentDataRequested(final PaymentRequest paymentRequest, final String token, final PaymentDataCallback paymentDataCallback) {
                String shopperLocale = null;
                // With null params the order fields keep whatever an earlier pay left in them.
                if (params != null) {
                    orderID = params.getOrderID();
                    currency = params.getCurrencyCode();
                    // The sign and request string get USD rather than a null currency.
                    if (currency == null) {
                        myLog("currency", "currency为空");
                        currency = "USD";
                    }
                    price = String.valueOf(params.getPrice());
                    myLog("orderID", orderID);
                    myLog("currency", currency);
                    myLog("price", price);
                    shopperLocale = languageCode + "-" + countryCode;
                    Log.e("shopperLocale", shopperLocale);
                } else {
                    myLog("获取params", "params为空");
                }
                // MD5 over orderID, price, currency, token and orderID again, joined without
                // separators; order A1, price 9.99, USD and token T sign the text "A19.99USDTA1".
                String sign = Md5Utils.md5(orderID + price + currency + token + orderID);
                HashMap<String, String> map = new HashMap<>();
                String dataString = "orderID=" + orderID + "&price=" + price + "&currency=" + currency + "&token=" + token
                        + "&sign=" + sign + "&shopperLocale=" + shopperLocale + "&countryCode=" + countryCode;

                myLog("请求串", dataString);
                // The post is asynchronous, and every branch below either hands data back to Adyen
                // or cancels the PaymentRequest.
                AsyncHttpClient.post(sessionUrl, map, dataString, new HttpResponseCallback() {
                    @Override
                    public void onSuccess(byte[] responseBody) {
                        String response = new String(responseBody);
                        Log.i("AsyncHttpClient", "请求成功" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int state = jsonObject.optInt("state");
                            // State 1 means a session was created, and its data string goes back
                            // to Adyen as bytes; any other state cancels and shows the server's
                            // message, whose Service button opens customer service.
                            if (state == 1) {
                                byte[] bytes = jsonObject.optString("data").getBytes();
                                paymentDataCallback.completionWithPaymentData(bytes);
                            } else {
                                final String message = jsonObject.optString("data");
                                Log.i("AsyncHttpClient", "show Dialog");
                                paymentRequest.cancel();
                                showDialog("Message", message, sdk.getContext(), "Service", "Cancle");
                            }
                        } catch (Exception e) {
                            // A response that is not JSON, or an exception thrown while handing
                            // data to Adyen, only cancels the request, with no dialog.
                            Log.i("AsyncHttpClient", "response是无效的\tData:" + response);
                            paymentRequest.cancel();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        myLog("Adyen 创建会话失败", "");
                        // A network failure cancels the request and shows a fixed message with a
                        // single dismiss button.
                        paymentRequest.cancel();
                        AlertDialog.Builder builder = new AlertDialog.Builder(sdk.getContext());
                        builder.setTitle("Message");
                        builder.setMessage("Payment failed, please try again later!");
                        builder.setPositiveButton("Cancle", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        // The dialog is centred as an application window and does not close on an
                        // outside touch.
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                        params.gravity = Gravity.CENTER;
                        dialog.getWindow().setAttributes(params);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                });
            }

            @Override
            public void onPaymentResult(PaymentRequest paymentRequest, PaymentRequestResult paymentRequestResult) {
                Payment payment = paymentRequestResult.getPayment();
                // Paid needs both a processed result and a Payment; AUTHORISED and RECEIVED count
                // as paid, and any other status only shows the failure toast, without telling
                // WSdk.
                if (paymentRequestResult.isProcessed() && payment != null) {
                    switch (payment.getPaymentStatus()) {
                        case AUTHORISED:
                        case RECEIVED:
                            Log.e("Adyen", "付款成功！");
                            String payLoad = payment.getPayload();
                            // The server settlement notice is sent before the game is told; if it
                            // fails it is queued for retry and the success report still goes out.
                            payCallback(payLoad, orderID);
                            Toast.makeText(WSdk.getInstance().getContext(), R.string.pay_success, Toast.LENGTH_LONG).show();
                            WPsult result = new WPsult();
                            // The result carries the product id and name, plus the whole WPara
                            // serialised by Gson as its extension.
                            result.setProductID(params.getProductId());
                            result.setProductName(params.getProductName());
                            String jsonParams = new Gson().toJson(params);
                            result.setExtension(jsonParams);
                            WSdk.getInstance().onPayResult(result);
                            break;
                        default:
                            Log.e(TAG, "付款失败！");
                            Toast.makeText(WSdk.getInstance().getContext(), R.string.pay_fail, Toast.LENGTH_LONG).show();
                            break;
                    }
                } else {
                    // Only an error message exactly equal to "Cancelled" shows the cancelled
                    // toast; every other message shows the failure toast.
                    if ("Cancelled".equals(paymentRequestResult.getError().getMessage())) {
                        Toast.makeText(WSdk.getInstance().getContext(), R.string.pay_cancelled, Toast.LENGTH_LONG).show();
                    } else {
                        Log.e(TAG, "付款失败！");
                        Toast.makeText(WSdk.getInstance().getContext(), R.string.pay_fail, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        paymentRequest.start();
    }

    /**
     * 服务器结算通知
     */
    private void payCallback(String params, final String orderId) {
        // Signs with MD5 of orderId, payload and orderId again, so order A1 with payload P signs
        // "A1PA1".
        HashMap<String, String> map = new HashMap<>();
        String sign = Md5Utils.md5(orderId + params + orderId);
        // This exact body is what gets queued on failure, so a retry resends the same bytes and
        // the same signature.
        final String data = "orderID=" + orderId + "&payload=" + params + "&sign=" + sign;
        AsyncHttpClient.post(callbackUrl, map, data, new HttpResponseCallback() {
            @Override
            public void onSuccess(byte[] responseBody) {
                String response = new String(responseBody);
                myLog("payCallback", "支付结果回掉成功" + response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                myLog("payCallback", "支付结果回掉失败");
                // Queuing also restarts the retry timer through save.
                save(data);
            }
        });
    }

    /**
     * 提示框
     */
    private void showDialog(String title, String message, Context context, final String negativeItem, final String positiveItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Message");
        builder.setMessage(message);
        // A button is left out when its label is null; the negative one opens customer service and
        // the positive one only dismisses.
        if (negativeItem != null) {
            builder.setNegativeButton(negativeItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.e("AlertDialog", "" + negativeItem);
                    CWCustomService.getInstance().show();
                }
            });
        }
        if (positiveItem != null) {
            builder.setPositiveButton(positiveItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.e("AlertDialog", "" + positiveItem);
                    dialog.dismiss();
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 保存callback参数到SharedPreferences
     */
    private void save(String data) {
        // The queue is a JSON array string of request bodies under key "Data" in the private
        // "Adyen" preferences; a missing key starts a new array.
        SharedPreferences preferences = WSdk.getInstance().getContext().getSharedPreferences("Adyen", Activity.MODE_PRIVATE);
        JSONArray jsonArray;
        SharedPreferences.Editor editor = preferences.edit();
        String saved = preferences.getString("Data", null);
        try {
            if (saved != null) {
                jsonArray = new JSONArray(saved);
                jsonArray.put(data);
            } else {
                jsonArray = new JSONArray();
                jsonArray.put(data);
            }
            // apply writes to disk later but updates the in-memory preferences at once, so the log
            // line and postDelay below already see the new entry.
            editor.putString("Data", jsonArray.toString()).apply();
        } catch (Exception e) {
            // If the stored text is not valid JSON, the new entry is dropped and the stored value
            // stays as it was.
            e.printStackTrace();
        }
        Log.e("jsonArray", preferences.getString("Data", null));
        // Each newly queued failure restarts the timer, so the three-round count starts over.
        postDelay();
    }

    /**
     * 缓存延迟请求
     */
    private void postDelay() {
        // Does nothing when no queue is stored; the array is read once here, so entries saved
        // later join only at the next postDelay call.
        final SharedPreferences adyen = WSdk.getInstance().getContext().getSharedPreferences("Adyen", Activity.MODE_PRIVATE);
        final String saved = adyen.getString("Data", null);
        if (saved != null) {
            try {
                final JSONArray jsonArray = new JSONArray(saved);
                Log.e("Adyen", "共有" + jsonArray.length() + "次未post成功!");
                // Cancelling first keeps a single timer reposting the queue.
                if (repostTimer != null) {
                    repostTimer.cancel();
                }
                repeatTimes = 3;
                // java.util.Timer runs the task on its own background thread, first after 20
                // seconds and then every 20 seconds.
                final Timer timer = repostTimer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        repeatTimes--;
                        // Stops after three rounds, or sooner once the in-memory array is empty;
                        // removals happen in the HTTP callbacks, so the length seen right after a
                        // round reflects successes from earlier rounds.
                        if (repeatTimes < 0) {
                            timer.cancel();
                        } else if (repost(adyen, jsonArray).length() == 0) {
                            timer.cancel();
                        }
                    }
                }, 20000, 20000);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 重新提交缓存的结算通知
     */
    private JSONArray repost(final SharedPreferences preferences, final JSONArray jsonArray) {
        // Sends every entry without waiting for replies and returns the same array object, which
        // the success callbacks shrink later.
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            try {
                final int finalI = i;
                final String data = jsonArray.getString(i);
                AsyncHttpClient.post(callbackUrl, map, data, new HttpResponseCallback() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        String response = new String(bytes);
                        try {
                            // optString turns a numeric state 1 into "1" too, so both forms count
                            // as accepted.
                            if ((new JSONObject(response)).optString("state").equals("1")) {
                                remove(jsonArray, data);
                                // Re-reads the stored queue rather than writing back jsonArray, so
                                // entries saved since the timer started are kept.
                                JSONArray saved = new JSONArray(preferences.getString("Data", "[]"));
                                remove(saved, data);
                                preferences.edit().putString("Data", saved.toString()).apply();
                                Log.e("repost", "第--" + finalI + "--条缓存订单提交成功");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.e("repost", "第--" + finalI + "--条缓存订单提交失败");
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * Removes only the first entry equal to data, so two identical queued bodies need two
     * acknowledged posts to clear.
     */
    private static void remove(JSONArray jsonArray, String data) {
        for (int i = 0; i < jsonArray.length(); ++i) {
            if (data.equals(jsonArray.optString(i))) {
                jsonArray.remove(i);
                return;
            }
        }
    }

    private void myLog(String tag, String message) {
        Log.i(TAG, tag + "\t" + message);
    }

    /**
     * Turns Wi-Fi off through the application context, and only when it is on.
     */
    private void closeWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
    }
}
