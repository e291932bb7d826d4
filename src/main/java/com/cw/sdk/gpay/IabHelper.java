/*
 * Binds to the Play Store in-app billing service over AIDL and runs purchase, inventory query and
 * consume calls against it. startSetup must succeed first: its ServiceConnection stores the binder
 * in mService and sets mSetupDone only when billing v3 for inapp items is supported, and the
 * purchase, query and consume calls check both. A purchase opens Play's buy screen and finishes
 * when the host activity forwards its result to handleActivityResult, which matches the saved
 * request code and listener. queryInventoryAsync and consumeAsync run on a background thread under
 * a single in-progress marker and post results to the main looper. Purchase data is accepted only
 * after its SHA1withRSA signature verifies.
 */
package com.cw.sdk.gpay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.cw.sdk.log.Log;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Google Play 应用内购买（billing API v3）：通过 AIDL 绑定 Play 商店的计费服务。
 * 购买数据在被信任之前都要用开发者公钥（SHA1withRSA）验签。
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    /**
     * Billing API version passed to isBillingSupported and to every buy, query and consume call.
     */
    private static final int API_VERSION = 3;

    /**
     * The only item type this helper checks, buys or queries; subscriptions are never requested.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";

    // Play 的应答码
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Also reported when the bind fails or the binder converts to a null service.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // 本 SDK 自己的错误码
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * These negative codes never equal BILLING_RESPONSE_RESULT_OK, so IabResult.isSuccess reports
     * each of them as a failure.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final int IABHELPER_NOT_SET_UP = -1009;


    // Play 商店计费服务
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    /**
     * setPackage on the bind intent restricts it to this package, so no other app's service
     * matching the action gets bound.
     */
    private static final String VENDING_PACKAGE = "com.android.vending";

    /**
     * Receives the setup outcome, either from onServiceConnected or directly from startSetup when
     * binding fails.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * Called on the main thread after queryInventoryAsync unless the helper was disposed; inv is
     * null when the query failed.
     */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * Invoked synchronously from launchPurchaseFlow on an early failure or from
     * handleActivityResult; info is non-null only when the signature verified and the JSON parsed.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * When called, results holds one IabResult per purchase, in the same order as purchases.
     */
    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    /** 已有异步操作在进行时抛出 */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * The application context when one exists, otherwise the given context; used for binding and
     * for the package name sent in each service call.
     */
    private final Context mContext;
    /**
     * Base64 X.509 public key used by verifyPurchase; a null or empty key makes every verification
     * fail.
     */
    private final String mSignatureBase64;
    /**
     * Delivers async query and consume results on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by the ServiceConnection callbacks and read from the iab-query and iab-consume
     * threads; each caller copies it to a local once, so a disconnect that nulls the field does
     * not affect a call already under way.
     */
    private volatile IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * True only after isBillingSupported returned OK; dispose clears it.
     */
    private volatile boolean mSetupDone;
    /**
     * Set by dispose; makes a late onServiceConnected return early and suppresses posted listener
     * callbacks.
     */
    private volatile boolean mDisposed;
    private boolean mDebugLog;
    /**
     * Read and written only under the object lock, through flagStartAsync, flagEndAsync and
     * dispose.
     */
    private String mAsyncOperation;          // 正在进行的异步操作，null 表示没有
    /**
     * Request code of the last launched purchase; handleActivityResult answers only results that
     * carry it.
     */
    private int mRequestCode;
    /**
     * Listener of the purchase awaiting its activity result; it is cleared once that result is
     * handled, so a repeated result is ignored.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /** 绑定计费服务并检查是否支持 v3 inapp；结果交给 listener（主线程） */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Setup runs once per helper; a second call after a successful setup throws.
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is dropped without touching state or the
                // listener.
                if (mDisposed) return;
                // asInterface yields null for a null binder, and that case is reported as billing
                // unavailable below.
                mService = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                try {
                    // Example: isBillingSupported returning 3 leaves mSetupDone false, and the
                    // listener gets response 3 with the v3-support message.
                    int r = mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                            : mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    mSetupDone = r == BILLING_RESPONSE_RESULT_OK;
                    result = new IabResult(r, mSetupDone ? "Setup successful." : mService == null
                            ? "Billing service unavailable on device." : "Error checking for billing v3 support.");
                } catch (RemoteException e) {
                    // The throw happens before mSetupDone is assigned, so it keeps its false value
                    // and the helper stays unusable.
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                logDebug("Setup finished: " + result);
                // Android delivers ServiceConnection callbacks on the main thread, so the setup
                // listener runs there in this path.
                if (listener != null) listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Only the binder is dropped; mSetupDone stays true, so later calls pass the flag
                // check but fail on the null service.
                mService = null;
            }
        };

        // bindService can return false or throw; both end in unbind and an unavailable result
        // delivered synchronously to the listener.
        boolean bound = false;
        try {
            bound = mContext.bindService(new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE),
                    mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (RuntimeException e) {
            logError("bindService failed: " + e);
        }
        if (!bound) {
            // Clears mServiceConn, so only a successful bind leaves a connection for dispose to
            // release.
            unbind();
            if (listener != null) listener.onIabSetupFinished(new IabResult(
                    BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /** 解绑计费服务 */
    public void dispose() throws IabAsyncInProgressException {
        // The check and the flag changes share the object lock with flagStartAsync, so no new
        // async operation can start between them.
        synchronized (this) {
            if (mAsyncOperation != null) {
                throw new IabAsyncInProgressException("Can't dispose because an async operation ("
                        + mAsyncOperation + ") is in progress.");
            }
            mSetupDone = false;
            // Nothing resets mDisposed, so this helper ignores any later service connection.
            mDisposed = true;
        }
        unbind();
        mService = null;
        mPurchaseListener = null;
    }

    private void unbind() {
        try {
            // A RuntimeException from unbindService is ignored, so mServiceConn is still cleared
            // below.
            if (mServiceConn != null) mContext.unbindService(mServiceConn);
        } catch (RuntimeException ignored) {
        }
        mServiceConn = null;
    }

    /** 发起购买：getBuyIntent 成功后以 requestCode 启动 Play 的购买界面，结果经 handleActivityResult 回来 */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Reads the volatile service once, so the check and the calls below use the same binder.
        IInAppBillingService service = mService;
        if (!mSetupDone || service == null) {
            // Failure goes to the listener rather than being thrown, and nothing is stored for
            // handleActivityResult.
            notifyPurchase(listener, new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."), null);
            return;
        }
        try {
            logDebug("Constructing buy intent for " + sku);
            // extraData is the developer payload argument of getBuyIntent in API v3.
            Bundle buy = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            // A missing RESPONSE_CODE counts as OK, so success then depends on BUY_INTENT being
            // present.
            int r = getResponseCode(buy);
            PendingIntent pi = buy == null ? null : (PendingIntent) buy.getParcelable("BUY_INTENT");
            if (r != BILLING_RESPONSE_RESULT_OK || pi == null) {
                logError("Unable to buy item, error response: " + r);
                // Example: response 0 with no BUY_INTENT becomes IABHELPER_BAD_RESPONSE (-1002);
                // response 7 is passed through as 7.
                notifyPurchase(listener, new IabResult(r != BILLING_RESPONSE_RESULT_OK ? r : IABHELPER_BAD_RESPONSE,
                        "Unable to buy item"), null);
                return;
            }
            // Stored before launching so handleActivityResult can match the result; a new launch
            // replaces any pending listener without notifying it.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The three zeros are the flagsMask, flagsValues and extraFlags of
            // startIntentSenderForResult; the result comes back through the activity's
            // onActivityResult.
            act.startIntentSenderForResult(pi.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException | RemoteException e) {
            // Cleared so a later result with this request code is not taken as a purchase outcome.
            mPurchaseListener = null;
            notifyPurchase(listener, new IabResult(e instanceof RemoteException ? IABHELPER_REMOTE_EXCEPTION
                    : IABHELPER_SEND_INTENT_FAILED, "Failed to start purchase flow: " + e), null);
        }
    }

    /** 由 Activity.onActivityResult 转来；不是购买流程的 requestCode 时返回 false */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false without touching state when no purchase is pending, so the host can route
        // the result elsewhere.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before notifying, so each launched purchase is reported at most once.
        mPurchaseListener = null;
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Example: RESULT_OK with null data gives r = -1002 and the result "Problem purchasing
        // item." (-1002), while RESULT_CANCELED wins because resultCode is tested first.
        int r = data == null ? IABHELPER_BAD_RESPONSE : getResponseCode(data.getExtras());
        IabResult result;
        Purchase purchase = null;
        // Checks run from resultCode to response code, then presence, signature and parsing, so
        // the first stage that fails names the result.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else if (r != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(r, "Problem purchasing item.");
        } else if (purchaseData == null || signature == null) {
            result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
        } else if (!verifyPurchase(mSignatureBase64, purchaseData, signature)) {
            logError("Purchase signature verification FAILED: " + purchaseData);
            result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed");
        } else {
            try {
                // Only a verified purchase is parsed and handed on; every other branch passes
                // null.
                purchase = new Purchase(purchaseData);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        logDebug("Purchase finished: " + result);
        notifyPurchase(listener, result, purchase);
        return true;
    }

    /** 同步查询（不可在主线程调用）：已拥有的 inapp 购买，以及（可选）商品详情。订阅不支持，moreSubsSkus 被忽略 */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus,
                                    List<String> moreSubsSkus) throws IabException {
        // Throws IllegalStateException, not IabException, when setup has not succeeded or the
        // service is gone.
        IInAppBillingService service = checkSetupDone("queryInventory");
        try {
            Inventory inv = new Inventory();
            // Owned purchases come first because querySkuDetails also asks for the sku of each
            // owned purchase.
            int r = queryPurchases(service, inv);
            if (r != BILLING_RESPONSE_RESULT_OK) throw new IabException(r, "Error refreshing inventory (querying owned items).");
            // Example: querySkuDetails true, moreItemSkus [a, b] and one owned purchase of c query
            // [c, a, b] in a single batch.
            if (querySkuDetails && (r = querySkuDetails(service, inv, moreItemSkus)) != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(r, "Error refreshing inventory (querying prices of items).");
            }
            return inv;
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
    }

    /** 后台线程查询，结果回到主线程 */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Checked before flagging, so a helper that is not set up fails with IllegalStateException
        // and leaves no async marker behind.
        checkSetupDone("queryInventory");
        // Throws IabAsyncInProgressException if a query or consume is already running, so only one
        // async operation runs at a time.
        flagStartAsync("refresh inventory");
        new Thread(() -> {
            IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            Inventory inv = null;
            try {
                inv = queryInventory(querySkuDetails, moreItemSkus, moreSubsSkus);
            } catch (IabException e) {
                // The IabException's result carries its code to the listener, and inv stays null.
                result = e.getResult();
            } catch (RuntimeException e) {
                result = new IabResult(IABHELPER_UNKNOWN_ERROR, "Inventory refresh failed: " + e);
            } finally {
                // Cleared before posting, so the listener may start another async operation from
                // its callback.
                flagEndAsync();
            }
            final IabResult r = result;
            final Inventory i = inv;
            if (listener != null) mMainHandler.post(() -> {
                // Results that arrive after dispose are dropped on the main thread.
                if (!mDisposed) listener.onQueryInventoryFinished(r, i);
            });
        }, "iab-query").start();
    }

    /** 后台线程逐个消耗购买，结果回到主线程 */
    public void consumeAsync(final List<Purchase> purchases,
                             final OnConsumeMultiFinishedListener listener) throws IabAsyncInProgressException {
        // The service captured here is used for every consume, even if mService changes later.
        final IInAppBillingService service = checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(() -> {
            final List<IabResult> results = new ArrayList<>();
            try {
                // Consumes run one at a time in list order; a failed consume is recorded and the
                // loop moves on.
                for (Purchase p : purchases) results.add(consume(service, p));
            } finally {
                flagEndAsync();
            }
            if (listener != null) mMainHandler.post(() -> {
                if (!mDisposed) listener.onConsumeMultiFinished(purchases, results);
            });
        }, "iab-consume").start();
    }

    private IabResult consume(IInAppBillingService service, Purchase p) {
        String token = p.getToken();
        // A purchase with no token is never sent to Play and gets IABHELPER_MISSING_TOKEN (-1007).
        if (TextUtils.isEmpty(token)) {
            return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + p.getSku());
        }
        try {
            int r = service.consumePurchase(API_VERSION, mContext.getPackageName(), token);
            // Play's response code is kept as is; any non-zero code makes the result a failure.
            return new IabResult(r, (r == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + p.getSku());
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + p.getSku());
        }
    }

    /** getPurchases，跟随 continuation token 取完；验签失败的购买被丢弃 */
    private int queryPurchases(IInAppBillingService service, Inventory inv) throws RemoteException, JSONException {
        // Null for the first page; each later call passes the token from the previous page until
        // Play returns none.
        String continueToken = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            // A null or error page ends the loop, and purchases added from earlier pages stay in
            // inv.
            if (owned == null) return IABHELPER_BAD_RESPONSE;
            int r = getResponseCode(owned);
            if (r != BILLING_RESPONSE_RESULT_OK) return r;
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> sigList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Data and signatures pair by index, so fewer signatures than data entries is a bad
            // response, while extra signatures are ignored.
            if (dataList == null || sigList == null || sigList.size() < dataList.size()) return IABHELPER_BAD_RESPONSE;
            for (int i = 0; i < dataList.size(); i++) {
                // An unverified purchase is logged and skipped rather than failing the whole
                // query.
                if (verifyPurchase(mSignatureBase64, dataList.get(i), sigList.get(i))) {
                    // Inventory keys purchases by sku, so a later purchase of the same sku
                    // replaces the earlier one.
                    inv.addPurchase(new Purchase(dataList.get(i)));
                } else {
                    logError("Purchase signature verification FAILED, purchase ignored: " + dataList.get(i));
                }
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    /** getSkuDetails：已拥有的 sku 加上 moreSkus，每次最多 20 个 */
    private int querySkuDetails(IInAppBillingService service, Inventory inv, List<String> moreSkus)
            throws RemoteException, JSONException {
        // The LinkedHashSet drops duplicate skus and keeps owned skus ahead of moreSkus.
        Set<String> skus = new LinkedHashSet<>();
        for (Purchase p : inv.getAllPurchases()) skus.add(p.getSku());
        if (moreSkus != null) skus.addAll(moreSkus);
        List<String> all = new ArrayList<>(skus);
        // Batches of 20: 45 skus go out as calls for items 0-19, 20-39 and 40-44; with no skus the
        // loop never runs and OK is returned.
        for (int start = 0; start < all.size(); start += 20) {
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST",
                    new ArrayList<>(all.subList(start, Math.min(start + 20, all.size()))));
            Bundle details = service.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
            if (details == null) return IABHELPER_BAD_RESPONSE;
            ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
            // A missing DETAILS_LIST is an error; if the response code still says OK, it becomes
            // IABHELPER_BAD_RESPONSE.
            if (list == null) {
                int r = getResponseCode(details);
                return r != BILLING_RESPONSE_RESULT_OK ? r : IABHELPER_BAD_RESPONSE;
            }
            // Details with a sku already present replace the earlier entry in mSkuMap.
            for (String json : list) inv.addSkuDetails(new SkuDetails(json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /** 用 base64 的 X.509 公钥校验购买数据的 SHA1withRSA 签名；任何缺失或异常都视为失败 */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Any null or empty argument fails before any crypto work.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) return false;
        try {
            // The key must be a base64 DER SubjectPublicKeyInfo, the form X509EncodedKeySpec
            // expects.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // Bytes come as UTF-8 from the exact string Play sent, so any reformatting of the JSON
            // would make verification fail.
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Signature check error: " + e);
            return false;
        }
    }

    /** "RESPONSE_CODE" 缺省表示成功；Play 有时用 Long */
    private static int getResponseCode(Bundle b) {
        // A null bundle also counts as OK here; callers that need data check for null themselves.
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        if (o instanceof Integer) return (Integer) o;
        // Example: Long 1 becomes int 1; a String value becomes IABHELPER_BAD_RESPONSE.
        if (o instanceof Long) return (int) ((Long) o).longValue();
        return IABHELPER_BAD_RESPONSE;
    }

    /**
     * Returns the service read once, so callers use one consistent binder; throws when setup has
     * not succeeded or the service disconnected.
     */
    private IInAppBillingService checkSetupDone(String operation) {
        IInAppBillingService service = mService;
        if (!mSetupDone || service == null) throw new IllegalStateException("IAB helper is not set up: " + operation);
        return service;
    }

    /**
     * Synchronized with flagEndAsync and dispose, so the check and the set of mAsyncOperation act
     * as one step.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
    }

    private synchronized void flagEndAsync() {
        mAsyncOperation = null;
    }

    /**
     * A null listener is allowed, and the outcome is then dropped.
     */
    private void notifyPurchase(OnIabPurchaseFinishedListener listener, IabResult result, Purchase purchase) {
        if (listener != null) listener.onIabPurchaseFinished(result, purchase);
    }

    /**
     * Prints only after enableDebugLogging(true), and then only if com.cw.sdk.log.Log has debug
     * output on.
     */
    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }

    /**
     * Errors go straight to Log.e, which does not check the debug flag.
     */
    private void logError(String msg) {
        Log.e(TAG, msg);
    }
}
