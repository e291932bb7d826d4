/*
 * Singleton front for the user system. init creates a WUser and starts it, and every other method
 * forwards to that plugin unchanged. WSdk.init calls init. Before that, userPlugin is null, so any
 * other call throws NullPointerException.
 */
package com.cw.sdk.plugin;

import android.graphics.Bitmap;

import com.cw.sdk.UserPlugin;
import com.cw.sdk.WUser;

/**
 * 用户插件：登录、账号中心、分享、协议页面
 */
public class CWUser {
    private static CWUser instance;
    private UserPlugin userPlugin;

    private CWUser() {
    }

    public static CWUser getInstance() {
        if (instance == null) {
            instance = new CWUser();
        }
        return instance;
    }

    /**
     * A second init replaces the plugin with a new WUser and runs WLoginSdk's initSDK again.
     */
    public void init() {
        userPlugin = new WUser();
        userPlugin.init();
    }

    public void login() {
        userPlugin.login();
    }

    public void logout() {
        userPlugin.logout();
    }

    public void showAccountCenter() {
        userPlugin.showAccountCenter();
    }

    public void showShareUI() {
        userPlugin.showShareUI();
    }

    /**
     * The string is passed on as UserPlugin.shareMessage's argument; WUser hands it to WLoginSdk
     * as the message title.
     */
    public void shareMessage(String url) {
        userPlugin.shareMessage(url);
    }

    public void sharePicture(Bitmap bitmap) {
        userPlugin.sharePicture(bitmap);
    }

    public void showUserTerms() {
        userPlugin.showUserTerms();
    }

    public void showPrivacyPolicy() {
        userPlugin.showPrivacyPolicy();
    }

    public void showRefundPolicy() {
        userPlugin.showRefundPolicy();
    }
}
