/*
 * Implements UserPlugin by delegating to the WLoginSdk singleton. init hands it the SDK
 * configuration, and login, logout, the account center, sharing and the three policy pages go
 * straight through. The remaining methods only write a "not supported" debug log. isEnable answers
 * from the SUPPORTED list, which names exactly the delegated methods.
 */
package com.cw.sdk;

import android.graphics.Bitmap;

import com.cw.sdk.log.Log;

import java.util.Arrays;
import java.util.List;

/**
 * 用户系统：登录、账号中心、分享、协议页面
 */
public class WUser implements UserPlugin {
    // WLoginSdk 实现了的接口
    private static final List<String> SUPPORTED = Arrays.asList("login", "logout", "showAccountCenter",
            "showShareUI", "shareMessage", "sharePicture", "showPrivacyPolicy", "showUserTerms", "showRefundPolicy");

    @Override
    public void init() {
        // getSDKParams stays null until WSdk.onAppAttachBaseContext has run, so that call must
        // come first.
        WLoginSdk.getInstance().initSDK(WSdk.getInstance().getSDKParams());
    }

    @Override
    public void login() {
        WLoginSdk.getInstance().login();
    }

    @Override
    public void loginCustom(String param) {
        Log.d("CWSDK", "loginCustom not supported");
    }

    @Override
    public boolean showAccountCenter() {
        WLoginSdk.getInstance().showAccountCenter();
        // Returns true once the request is handed off, whatever WLoginSdk then does with it.
        return true;
    }

    @Override
    public void logout() {
        WLoginSdk.getInstance().logout();
    }

    @Override
    public void exit() {
        Log.d("CWSDK", "exit not supported");
    }

    @Override
    public void showShareUI() {
        WLoginSdk.getInstance().showShareUI();
    }

    @Override
    public void shareMessage(String title) {
        WLoginSdk.getInstance().shareMessage(title);
    }

    @Override
    public void sharePicture(Bitmap bitmap) {
        WLoginSdk.getInstance().sharePicture(bitmap);
    }

    @Override
    public void showPrivacyPolicy() {
        WLoginSdk.getInstance().showPrivacyPolicy();
    }

    @Override
    public void showUserTerms() {
        WLoginSdk.getInstance().showUserTerms();
    }

    @Override
    public void showRefundPolicy() {
        WLoginSdk.getInstance().showRefundPolicy();
    }

    @Override
    public void showOperatPolicy() {
        Log.d("CWSDK", "showOperatPolicy not supported");
    }

    @Override
    public void switchLogin() {
        Log.d("CWSDK", "switchLogin not supported");
    }

    @Override
    public void realNameRegister() {
        Log.d("CWSDK", "realNameRegister not supported");
    }

    @Override
    public void queryAntiAddiction() {
        Log.d("CWSDK", "queryAntiAddiction not supported");
    }

    @Override
    public void postGiftCode(String code) {
        Log.d("CWSDK", "postGiftCode not supported");
    }

    /**
     * Names must match exactly and are case-sensitive. For example, "login" gives true, while
     * "exit" or "switchLogin" give false even though they are methods of this class.
     */
    @Override
    public boolean isEnable(String name) {
        return SUPPORTED.contains(name);
    }
}
