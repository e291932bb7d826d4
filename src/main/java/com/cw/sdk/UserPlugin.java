/*
 * Declares the user-system plugin contract on top of the base plugin interface: login and logout,
 * account switching, the account center, sharing, policy pages, real-name and anti-addiction
 * checks, and gift codes.
 */
package com.cw.sdk;

import android.graphics.Bitmap;

public interface UserPlugin extends SdkPlugin {
    /**
     * The value 1 is the same as PLUGIN_TYPE_USER in WConstants.
     */
    final int PLUGIN_TYPE = 1; // 用户系统

    void init();

    void login();

    void loginCustom(String param);

    boolean showAccountCenter();

    void logout();

    void exit();

    void showShareUI();

    void shareMessage(String title);

    void sharePicture(Bitmap bitmap);

    void showPrivacyPolicy();

    void showUserTerms();

    void showRefundPolicy();

    void showOperatPolicy();

    void switchLogin();

    void realNameRegister();

    void queryAntiAddiction();

    void postGiftCode(String code);
}
