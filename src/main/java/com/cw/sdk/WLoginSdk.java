/*
 * Connects the host game's WSdk core to login, notices, purchase analytics, push registration, ads
 * and sharing, through one lazily created singleton. initSDK runs once: it reads endpoint URLs and
 * a price multiplier, then init installs a default SdkListener and an activity-lifecycle adapter
 * on WSdk, registers for Firebase messaging and starts the ad SDKs. login fetches the login types
 * on a background thread, then opens GameLoginActivity with request code 1. The adapter's
 * onActivityResult receives that result and passes it to WSdk.onLoginResult as JSON. Auth results
 * and role updates post to the notice URLs in the background and show any returned notice on the
 * UI thread.
 */
package com.cw.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cw.sdk.log.Log;
import com.cw.sdk.plugin.CWCustomService;
import com.cw.sdk.ui.GameLoginActivity;
import com.cw.sdk.ui.LoginResult;
import com.cw.sdk.user.LoginCreator;
import com.cw.sdk.user.LoginContext;
import com.cw.sdk.utils.FileUtils;
import com.cw.sdk.utils.HttpUtils;
import com.cw.sdk.verify.UToken;
import com.cw.sdk.view.BindDialog;
import com.cw.sdk.view.TipsDialog;
import com.cw.sdk.view.ad.WatchAdUtils;
import com.cw.sdk.view.agreement.AgreementContentWebViewDialog;
import com.cw.sdk.view.notice.NoticeDialog;
import com.cw.sdk.view.notice.NoticeResponse;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * Most members work on whatever activity WSdk.getContext returns at call time, so dialogs and
 * intents attach to the game's current screen.
 */
public class WLoginSdk {
    /**
     * Created in init only when still null, then handed to WSdk so WSdk's events reach the
     * callbacks below.
     */
    private SdkListener sdkListener = null;
    private ActivityLifeCycleAdapter activityCallback;
    private String firstNoticeUrl;
    private String secondNoticeUrl;

    private String loginTypeUrl;
    private String bindUrl;
    /**
     * Time of the last login call that was accepted. It starts at 0, so the first call always
     * passes the one-second check.
     */
    private long time;

    /**
     * Set before any parsing, so every initSDK call after the first returns at once.
     */
    private boolean isInit = false;
    /**
     * Becomes true once the link dialog in onAuthResult has been shown, so later auth results in
     * the same process skip that dialog.
     */
    private boolean isShow = false;

    /**
     * Holds the most recent account-center dialog so the logout callback can dismiss it.
     */
    private BindDialog bindDialog;

    /**
     * Created in init and given every activity result, so Facebook SDK callbacks such as share
     * results can complete.
     */
    public CallbackManager callbackManager;
    /**
     * Created on the first getInstance call and reused for the life of the process.
     */
    private static WLoginSdk instance;
    /**
     * Multiplier applied to every price sent to the Facebook purchase and add-to-cart events.
     * After parsing it is never null or zero.
     */
    private Double defaultAmountRate;

    private WLoginSdk() {

    }

    public static WLoginSdk getInstance() {
        if (null == instance) {
            instance = new WLoginSdk();
        }
        return instance;
    }


    /**
     * Package-private entry point. The isInit flag makes repeated calls do nothing, even when they
     * pass different params.
     */
    void initSDK(SdkParams sdkParm) {
        if (isInit) {
            return;
        }
        isInit = true;
        parseSDKParams(sdkParm);
        init();
    }

    private void parseSDKParams(SdkParams sdk) {
        firstNoticeUrl = sdk.getString("get_first_notice_url");
        secondNoticeUrl = sdk.getString("get_second_notice_url");
        loginTypeUrl = sdk.getString("get_login_type_url");
        bindUrl = sdk.getString("bind_account_url");
        // The rate is read from WSdk's own SdkParams, not from the sdk argument. A missing or zero
        // value falls back to 1.0, so a price of 4.99 is reported as 4.99. A rate of 0.5 would
        // report 2.495.
        defaultAmountRate = WSdk.getInstance().getSDKParams().getDouble("default_amount_rate");
        if (defaultAmountRate == null || defaultAmountRate == 0) {
            defaultAmountRate = 1.0;
        }
    }

    /**
     * Listener and adapter are each built only if not yet present. The Firebase and ad setup run
     * on every init call, but initSDK allows only one.
     */
    private void init() {
        callbackManager = CallbackManager.Factory.create();
        if (null == sdkListener) {
            sdkListener = new DefListener() {
                @Override
                public void onUpdateRole(RExt roleExt) {
                    Log.d("CWSDK", "updateRole() called :" + new Gson().toJson(roleExt));
                    // The HTTP post runs on a new thread, because a network call on the UI thread
                    // is not allowed.
                    new Thread(() -> {
                        Map<String, String> param = new HashMap<>();
                        try {
                            param.put("deviceID", WSdk.getInstance().getCWDeviceID());
                            param.put("userID", "" + WSdk.getInstance().getUToken().getUserID());
                            param.put("appID", "" + WSdk.getInstance().getAppID());
                            param.put("channelID", "" + WSdk.getInstance().getCurrChannel());
                            param.put("roleID", roleExt.getRoleID());
                            param.put("roleName", roleExt.getRoleName());
                            param.put("roleLevel", "" + roleExt.getRoleLevel());
                            param.put("serverID", roleExt.getServerID());
                            // Posts device, user, app and channel IDs plus the role fields. A
                            // notice dialog appears only when the JSON parses and has non-null
                            // data; any failure is only printed.
                            String secondNoticeResponse = HttpUtils.httpPost(secondNoticeUrl, param);
                            Log.d("CWSDK", "secondNoticeResponse=" + secondNoticeResponse);
                            NoticeResponse noticeResponse = new Gson().fromJson(secondNoticeResponse, NoticeResponse.class);
                            Activity activity = WSdk.getInstance().getContext();
                            if (noticeResponse != null && noticeResponse.getData() != null) {
                                // NoticeDialog is built and shown on the UI thread, because this
                                // code runs on the worker thread.
                                activity.runOnUiThread(() -> new NoticeDialog(activity, noticeResponse.getData()).show());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).start();
                }

                @Override
                public void onAuthResult(UToken token) {
                    try {
                        // Any state other than 1 with a non-empty message opens a dialog that
                        // cannot be cancelled. Confirm finishes the activity and exits the
                        // process.
                        if (token.getState() != 1) {
                            String message = token.getMsg();
                            if (!TextUtils.isEmpty(message)) {
                                AlertDialog alertDialog = new AlertDialog.Builder(
                                        WSdk.getInstance().getContext())
                                        .setCancelable(false)
                                        .setMessage(message)
                                        .setPositiveButton(R.string.cw_dialog_confirm, (dialog, which) -> {
                                            WSdk.getInstance().getContext().finish();
                                            System.exit(0);
                                        })
                                        .setNegativeButton(R.string.cw_contact_service, null)
                                        .create();
                                alertDialog.show();
                                // getButton returns the button only after show(), hence this
                                // order. Replacing the listener means the negative button opens
                                // customer service and leaves the dialog open.
                                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> CWCustomService.getInstance().show());
                            }
                        }
                        // An extension starting with "http" is treated as a link. sdkUsername
                        // carries the message text. sdkUserID is parsed as a boolean, so only
                        // "true" (any case) counts; null or anything else gives false.
                        if (token.getExtension() != null && token.getExtension().startsWith("http")) {
                            String message = token.getSdkUsername();
                            boolean isBindSdk = Boolean.parseBoolean(token.getSdkUserID());
                            if (!TextUtils.isEmpty(message) && !isShow) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(WSdk.getInstance().getContext()).setMessage(message).setCancelable(false).setPositiveButton(R.string.cw_dialog_confirm, null);
                                // When isBindSdk is true there is no cancel button. Together with
                                // setCancelable(false), the user cannot dismiss the dialog.
                                if (!isBindSdk) {
                                    builder.setNegativeButton(R.string.cw_dialog_cancel, (dialog, which) -> dialog.dismiss());
                                }
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                                // The positive listener is set after show(), replacing the default
                                // one, so confirm opens the link in an ACTION_VIEW intent and the
                                // dialog stays up.
                                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                                    Uri uri = Uri.parse(token.getExtension());
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(uri);
                                    WSdk.getInstance().getContext().startActivity(intent);
                                });
                                isShow = true;
                            }
                        }
                        // The first notice is requested on every auth result, including ones with
                        // a state other than 1.
                        new Thread(() -> {
                            Map<String, String> param = new HashMap<>();
                            try {
                                param.put("deviceID", WSdk.getInstance().getCWDeviceID());
                                param.put("userID", "" + WSdk.getInstance().getUToken().getUserID());
                                param.put("appID", "" + WSdk.getInstance().getAppID());
                                param.put("channelID", "" + WSdk.getInstance().getCurrChannel());
                                String firstNoticeResponse = HttpUtils.httpPost(firstNoticeUrl, param);
                                Log.d("CWSDK", "firstNoticeResponse=" + firstNoticeResponse);
                                NoticeResponse noticeResponse = new Gson().fromJson(firstNoticeResponse, NoticeResponse.class);
                                Activity activity = WSdk.getInstance().getContext();
                                if (noticeResponse != null && noticeResponse.getData() != null) {
                                    activity.runOnUiThread(() -> new NoticeDialog(activity, noticeResponse.getData()).show());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onPayResult(WPsult result) {
                    // The payment extension is expected to be WPara JSON. If parsing fails, wPara
                    // stays null and no purchase event is logged.
                    WPara wPara = null;
                    try {
                        wPara = new Gson().fromJson(result.getExtension(), WPara.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (wPara != null) {
                        AppEventsLogger logger = AppEventsLogger.newLogger(WSdk.getInstance().getContext());
                        Log.d("FB", "onPayResult");
                        // The currency code falls back to "USD" when empty. Example: price 2 with
                        // rate 1.0 logs a purchase of 2.0 USD.
                        logger.logPurchase(BigDecimal.valueOf(wPara.getPrice() * defaultAmountRate), Currency.getInstance(TextUtils.isEmpty(wPara.getCurrencyCode()) ? "USD" : wPara.getCurrencyCode()));
                    }
                }

                @Override
                public void onAddedToCart(WPara payParams) {
                    try {
                        Log.d("FB", "onAddedToCart");
                        AppEventsLogger logger = AppEventsLogger.newLogger(WSdk.getInstance().getContext());
                        Bundle params = new Bundle();
                        params.putString("fb_currency", TextUtils.isEmpty(payParams.getCurrencyCode()) ? "USD" : payParams.getCurrencyCode());
                        params.putString("fb_content_type", payParams.getProductName());
                        params.putString("fb_content_id", payParams.getProductId());
                        // The product price times the rate is sent as the event's value to sum,
                        // with currency, product name and product ID as parameters.
                        logger.logEvent("fb_mobile_add_to_cart", payParams.getPrice() * defaultAmountRate, params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        WSdk.getInstance().setSDKListener(sdkListener);
        // The adapter is created and registered with WSdk only once. A later init keeps the
        // existing one.
        if (null == activityCallback) {
            activityCallback = new ActivityLifeCycleAdapter() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    Log.d("CWSDK", "onActivityResult Called -> requestCode" + requestCode + " resultCode" + resultCode);
                    // result of the login activity started with request code 1
                    if (requestCode == 1 && resultCode == 12315) {
                        LoginResult tUserResult = (LoginResult) data.getSerializableExtra("userResult");
                        if (tUserResult != null) {
                            // The app's version code and package name are added before the result
                            // is sent on as JSON.
                            tUserResult.setVersion("" + getVersionCode(WSdk.getInstance().getContext()));
                            tUserResult.setApplicationID(WSdk.getInstance().getContext().getPackageName());
                            WSdk.getInstance().onLoginResult(new Gson().toJson(tUserResult));
                        } else {
                            Log.e("CWSDK", "UserResult is null");
                        }
                    }
                    super.onActivityResult(requestCode, resultCode, data);
                    // Every result reaches the Facebook callback manager, not only the login
                    // result, after the superclass has handled it.
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                }

                @Override
                public void onBackPressed() {
                    // Back press asks for confirmation. Confirm kills the process. The click
                    // lambda must return a value, hence the return null.
                    new TipsDialog.Builder(
                            WSdk.getInstance().getContext()).setMessage(
                            WSdk.getInstance().getContext().getString(R.string.cw_dialog_back_press)).setPosClick(view -> {
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                                return null;
                            }).show();
                }

            };
            WSdk.getInstance().setActivityCallback(activityCallback);
        }

        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability
                    .getInstance();
            // Asks Google Play services to prompt the user to install or update when they are
            // missing or outdated.
            googleApiAvailability.makeGooglePlayServicesAvailable(WSdk.getInstance().getContext());
            FirebaseMessaging.getInstance().subscribeToTopic("USER");
            // When the token arrives, it is posted in the background to the URL under
            // "firebase_initialize" with the app, channel and device IDs.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener((Task<InstanceIdResult> task) -> {
                if (!task.isSuccessful()) {
                    Log.e("CWSDK", "firebase getInstanceId failed");
                    return;
                }
                InstanceIdResult idResult = task.getResult();
                if (idResult != null) {
                    String token = idResult.getToken();
                    Log.d("CWSDK", "firebase token:" + token);
                    Map<String, String> param = new HashMap<>();
                    param.put("appID", "" + WSdk.getInstance().getAppID());
                    param.put("channelID", "" + WSdk.getInstance().getCurrChannel());
                    param.put("deviceID", WSdk.getInstance().getCWDeviceID());
                    param.put("firebaseToken", token);
                    new Thread(() -> {
                        String result = HttpUtils.httpPost(WSdk.getInstance().getSDKParams().getString("firebase_initialize"), param);
                        Log.e("CWSDK", result == null ? "null" : result);
                    }).start();
                } else {
                    Log.e("CWSDK", "InstanceIdResult is null");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Catches Throwable, not just Exception, so an error from the ad setup cannot break the
        // rest of init.
        try {
            Log.d("AdWords", "AdWords 初始化");
            Activity context = WSdk.getInstance().getContext();
            WatchAdUtils.init(WSdk.getInstance().getSDKParams().getString("ad_id_google"), WSdk.getInstance().getSDKParams().getString("ad_id_facebook"));
            MobileAds.initialize(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Debounce example: a call at 5000 ms is accepted and stores 5000. A call at 5600 is ignored
     * (600 < 1000). A call at 6100 proceeds.
     */
    public void login() {
        // ignore repeated login calls within one second
        if (System.currentTimeMillis() - time < 1000) {
            Log.d("CWSDK", "login to fast");
            return;
        }
        // The timestamp is stored before the thread starts, so a second tap during the HTTP
        // request is also ignored.
        time = System.currentTimeMillis();
        new Thread(() -> {
            Map<String, String> urlParam = new HashMap<String, String>() {
                {
                    put("appID", "" + WSdk.getInstance().getAppID());
                    put("channelID", "" + WSdk.getInstance().getCurrChannel());
                    put("appBuild", "" + getVersionCode(WSdk.getInstance().getContext()));
                    put("appVersion", WSdk.getInstance().getContext().getPackageName());
                }
            };
            // The request runs on the worker thread. The "appVersion" parameter carries the
            // package name, and the build number goes in "appBuild". The response is passed
            // through unparsed in the "loginData" extra.
            String loginData = HttpUtils.httpGet(getLoginTypeUrl(), urlParam);
            WSdk.getInstance().runOnMainThread(() -> {
                Activity context = WSdk.getInstance().getContext();
                Intent intent = new Intent(context, GameLoginActivity.class);
                intent.putExtra("loginData", loginData);
                // Request code 1 must match the check in onActivityResult, or the login result is
                // never forwarded. overridePendingTransition(0, 0) turns off the transition
                // animation.
                context.startActivityForResult(intent, 1);
                context.overridePendingTransition(0, 0);
            });
        }).start();
    }

    public void logout() {
        Log.d("CWSDK", "CoolWinGameSDK logout called");
        AlertDialog alertDialog = new AlertDialog.Builder(WSdk.getInstance().getContext()).setMessage(R.string.cw_dialog_logout_information)
                .setNegativeButton(R.string.cw_dialog_cancel, (dialog, which) -> {
                })
                .setPositiveButton(R.string.cw_dialog_confirm, (dialog, which) -> {
                    // On confirm, the saved "account" file is cleared before logging out. With a
                    // LoginContext for the current login type, its callback tells WSdk, finishes
                    // the activity and closes both dialogs. Without one, the activity is only
                    // finished and WSdk.onLogout is not called.
                    LoginContext logContext = LoginCreator.getContextInstance(GameLoginActivity.currentLoginType);
                    FileUtils.save("", "account");
                    if (logContext != null) {
                        logContext.logout(() -> {
                            WSdk.getInstance().onLogout();
                            restartApplication();
                            dialog.dismiss();
                            if (bindDialog != null) {
                                bindDialog.dismiss();
                            }
                        });
                    } else {
                        restartApplication();
                    }
                })
                .show();
    }

    /**
     * Only finishes the current activity; it does not start anything new.
     */
    private void restartApplication() {
        WSdk.getInstance().getContext().finish();
    }

    void showAccountCenter() {
        try {
            // The dialog gets the list of login types and the position of the current type in it.
            // indexOf gives -1 when the current type is not in the list.
            bindDialog = new BindDialog(WSdk.getInstance().getContext(),
                    WSdk.getInstance().getContext().getString(R.string.cw_bind_msg), GameLoginActivity.loginType, GameLoginActivity.loginType.indexOf(GameLoginActivity.currentLoginType));
            bindDialog.show();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Both the share text and the chooser title fall back to fixed English strings when their
     * params are empty.
     */
    void showShareUI() {
        String text = WSdk.getInstance().getSDKParams().getString("http://www.google.com");
        String shareTitle = WSdk.getInstance().getSDKParams().getString("share_title");
        if (TextUtils.isEmpty(text)) {
            text = "Come play this game with me.";
        }
        String chooserTitle = TextUtils.isEmpty(shareTitle) ? "Please select an app" : shareTitle;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent shareIntent = Intent.createChooser(intent, chooserTitle);
        WSdk.getInstance().getContext().startActivity(shareIntent);
    }

    void showUserTerms() {
        // The three policy methods differ only in which GameLoginActivity URL they load. Each
        // posts to the main thread, so callers on any thread can use them.
        WSdk.getInstance().runOnMainThread(() -> new AgreementContentWebViewDialog(WSdk.getInstance().getContext(), GameLoginActivity.agreementUrl1).show());
    }

    void showPrivacyPolicy() {
        WSdk.getInstance().runOnMainThread(() -> new AgreementContentWebViewDialog(WSdk.getInstance().getContext(), GameLoginActivity.agreementUrl2).show());
    }

    void showRefundPolicy() {
        WSdk.getInstance().runOnMainThread(() -> new AgreementContentWebViewDialog(WSdk.getInstance().getContext(), GameLoginActivity.agreementUrl3).show());
    }

    /**
     * Returns 0 when the package info cannot be read, so callers always get a number.
     */
    static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo == null)
            return 0;
        return packageInfo.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            // Only versionCode is used from the result. Any exception is printed and null is
            // returned.
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * Value of "bind_account_url". It is null until initSDK has run.
     */
    public String getBindUrl() {
        return bindUrl;
    }

    private String getLoginTypeUrl() {
        return loginTypeUrl;
    }

    void shareMessage(String url) {
        Log.d("CWSDK", "shareMessage called:" + url);
        // The URL is shared through the Facebook share dialog. Its result comes back through
        // callbackManager in onActivityResult.
        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();
        ShareDialog.show(WSdk.getInstance().getContext(), content);
    }

    void sharePicture(Bitmap bitmap) {
        Log.d("CWSDK", "sharePicture called");
        // insertImage saves the bitmap to the shared image store and returns its content URI as a
        // string, or null on failure. A null result ends the share with nothing shown.
        String path = MediaStore.Images.Media.insertImage(WSdk.getInstance().getContext().getContentResolver(), bitmap, null, null);
        if (path == null) {
            return;
        }
        Uri uri = Uri.parse(path);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        WSdk.getInstance().getContext().startActivity(Intent.createChooser(intent, ""));
    }

}
