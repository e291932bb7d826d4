/*
 * Gives the SdkListener callbacks empty bodies, so a listener can extend it and override only the
 * events it handles, such as login, logout, payment or role updates.
 */
package com.cw.sdk;

import com.cw.sdk.verify.UToken;

public class DefListener implements SdkListener {
    @Override
    public void onResult(int result, String msg) {
    }

    @Override
    public void onLoginResult(String loginResult) {
    }

    @Override
    public void onSwitchAccount() {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onPayResult(WPsult wPsult) {
    }

    @Override
    public void onAuthResult(UToken uToken) {
    }

    @Override
    public void onUpdateRole(RExt extInfo) {
    }

    @Override
    public void onInvite() {
    }

    @Override
    public void onAddedToCart(WPara para) {
    }

    @Override
    public void onSwitchAccount(String account) {
    }
}
