/*
 * Process-wide singleton that holds the SDK configuration and the game activity, and fans
 * callbacks out to listeners. onAppAttachBaseContext must run first: it creates sdkParams, and
 * getAppID or any other getter that reads sdkParams throws NullPointerException before then. init
 * stores the activity before starting CWUser and then CWPay, and that order matters because CWPay
 * reads getContext. Plugin results come back through onResult, onLoginResult, onPayResult and
 * similar methods, each of which loops over the SdkListener list. onLoginResult also posts the
 * login to auth_url on a worker thread and reports the outcome on the main thread.
 */
package com.cw.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.cw.sdk.log.Log;
import com.cw.sdk.plugin.CWPay;
import com.cw.sdk.plugin.CWUser;
import com.cw.sdk.utils.HttpUtils;
import com.cw.sdk.verify.UToken;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SDK 主入口：配置、插件初始化、回调分发
 */
public class WSdk {
    private static final int CODE_AUTH_FAILED = 5; // 登录验证失败

    private static WSdk instance;

    private Application application;
    private Activity context;
    private SdkParams sdkParams;
    private UToken tokenData;
    private String cwDeviceID;

    /**
     * CopyOnWriteArrayList iterators walk a snapshot, so adding or removing a listener during a
     * dispatch loop does not throw ConcurrentModificationException. A listener removed mid-loop
     * still receives the current event.
     */
    private final List<AppListener> appListeners = new CopyOnWriteArrayList<>();
    private final List<SdkListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ActivityLifeCycle> activityCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper so that runOnMainThread can hand work from the auth thread to the
     * UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private WSdk() {
    }

    public static WSdk getInstance() {
        if (instance == null) {
            instance = new WSdk();
        }
        return instance;
    }

    /**
     * Builds sdkParams from the assets of base, then adds a WAppProxy and passes base to it. This
     * list has no duplicate check, so a second call would register a second proxy.
     */
    public void onAppAttachBaseContext(Application application, Context base) {
        this.application = application;
        sdkParams = new SdkParams(WTool.getAssetPropConfig(base, "developer_config.properties"));
        AppListener proxy = new WAppProxy();
        appListeners.add(proxy);
        proxy.onProxyAttachBaseContext(base);
    }

    public void onAppCreate(Application application) {
        this.application = application;
        for (AppListener listener : appListeners) {
            listener.onProxyCreate();
        }
    }

    public void onAppConfigurationChanged(Configuration newConfig) {
        for (AppListener listener : appListeners) {
            listener.onProxyConfigurationChanged(newConfig);
        }
    }

    public void onTerminate() {
        for (AppListener listener : appListeners) {
            listener.onTerminate();
        }
    }

    /**
     * 游戏主Activity调用，初始化用户和支付插件
     */
    public void init(Activity activity) {
        context = activity;
        CWUser.getInstance().init();
        CWPay.getInstance().init();
    }

    public Application getApplication() {
        return application;
    }

    public Activity getContext() {
        return context;
    }

    public SdkParams getSDKParams() {
        return sdkParams;
    }

    /**
     * A missing or non-numeric appID reads as 0 through SdkParams.getInt.
     */
    public int getAppID() {
        return sdkParams.getInt("appID");
    }

    public int getCurrChannel() {
        return sdkParams.getInt("channelID");
    }

    public String getAppKey() {
        return sdkParams.getString("appKey");
    }

    public UToken getUToken() {
        return tokenData;
    }

    public String getCWDeviceID() {
        return cwDeviceID;
    }

    public void setCWDeviceID(String cwDeviceID) {
        this.cwDeviceID = cwDeviceID;
    }

    /**
     * Null and already-registered listeners are ignored, so registering twice still gives one
     * callback per event.
     */
    public void setSDKListener(SdkListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSDKListener(SdkListener listener) {
        listeners.remove(listener);
    }

    public void setActivityCallback(ActivityLifeCycle callback) {
        if (callback != null && !activityCallbacks.contains(callback)) {
            activityCallbacks.add(callback);
        }
    }

    /**
     * On the main thread the runnable runs inline, before this method returns. From any other
     * thread it is queued on mainHandler and runs later.
     */
    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public void onResult(int code, String msg) {
        for (SdkListener listener : listeners) {
            listener.onResult(code, msg);
        }
    }

    /**
     * 登录成功：通知游戏，再到服务器验证登录结果
     */
    public void onLoginResult(String result) {
        // Listeners hear about the login before it is verified. Later, either onAuthResult or
        // onResult with code 5 follows, once the server has answered.
        for (SdkListener listener : listeners) {
            listener.onLoginResult(result);
        }
        // The HTTP call runs on a new thread because Android forbids network access on the main
        // thread. Each login starts its own thread.
        new Thread(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("appID", String.valueOf(getAppID()));
            params.put("channelID", String.valueOf(getCurrChannel()));
            // deviceID is whatever setCWDeviceID last stored, and that may be null.
            params.put("deviceID", cwDeviceID);
            params.put("extension", result);
            UToken token = null;
            try {
                // Any exception, from the post or from parsing, leaves token null and leads into
                // the auth-failed branch.
                token = new Gson().fromJson(HttpUtils.httpPost(sdkParams.getString("auth_url"), params), UToken.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (token == null) {
                Log.e("CWSDK", "auth failed");
                runOnMainThread(() -> onResult(CODE_AUTH_FAILED, "auth failed"));
                return;
            }
            // The value is copied into an effectively final local so the lambda can capture it;
            // token itself is reassigned above.
            UToken authResult = token;
            runOnMainThread(() -> onAuthResult(authResult));
        }).start();
    }

    /**
     * The token is stored before listeners are notified, so a listener that calls getUToken inside
     * onAuthResult already sees the new value.
     */
    public void onAuthResult(UToken token) {
        tokenData = token;
        for (SdkListener listener : listeners) {
            listener.onAuthResult(token);
        }
    }

    public void onLogout() {
        for (SdkListener listener : listeners) {
            listener.onLogout();
        }
    }

    public void onPayResult(WPsult result) {
        for (SdkListener listener : listeners) {
            listener.onPayResult(result);
        }
    }

    public void onAddedToCart(WPara params) {
        for (SdkListener listener : listeners) {
            listener.onAddedToCart(params);
        }
    }

    /**
     * 游戏提交角色数据
     */
    public void onUpdateRole(RExt extInfo) {
        for (SdkListener listener : listeners) {
            listener.onUpdateRole(extInfo);
        }
    }

    /**
     * These events go only to callbacks added through setActivityCallback. With none registered,
     * the lifecycle calls do nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityLifeCycle callback : activityCallbacks) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onBackPressed() {
        for (ActivityLifeCycle callback : activityCallbacks) {
            callback.onBackPressed();
        }
    }

    public void onStart() {
        for (ActivityLifeCycle callback : activityCallbacks) {
            callback.onStart();
        }
    }

    public void onDestroy() {
        for (ActivityLifeCycle callback : activityCallbacks) {
            callback.onDestroy();
        }
    }
}
