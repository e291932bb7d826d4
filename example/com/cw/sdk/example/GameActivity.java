/*
 * Hosts the game side of the SDK. onCreate registers one SdkListener that prints every callback
 * through print, then calls WSdk.init with this activity. WSdk keeps the activity as its context
 * and starts the user and pay plugins with it. Result, back-press, start and destroy events are
 * forwarded to WSdk, which passes them on to its registered ActivityLifeCycle callbacks. The
 * listener is kept in a field so onDestroy can remove the same instance it added.
 */
package com.cw.sdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cw.sdk.RExt;
import com.cw.sdk.SdkListener;
import com.cw.sdk.WPara;
import com.cw.sdk.WPsult;
import com.cw.sdk.WSdk;
import com.cw.sdk.verify.UToken;
import com.google.gson.Gson;

/**
 * The game's part: the activity a game writes around the SDK. It starts the SDK, prints each
 * callback and forwards its lifecycle to WSdk. The settings' gameLaunchActivityClass names it.
 */
public class GameActivity extends Activity {
    private SdkListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered before init, so any callback WSdk dispatches while init runs
        // already reaches it. setSDKListener ignores a listener that is already in its list.
        WSdk.getInstance().setSDKListener(listener = new SdkListener() {
            @Override
            public void onResult(int result, String msg) {
                print("onResult " + result + " " + msg);
            }

            @Override
            public void onLoginResult(String loginResult) {
                print("onLoginResult " + loginResult);
            }

            @Override
            public void onSwitchAccount() {
                print("onSwitchAccount");
            }

            @Override
            public void onLogout() {
                print("onLogout");
            }

            @Override
            public void onPayResult(WPsult wPsult) {
                // Gson turns the result object into JSON only for printing; onAddedToCart below
                // prints WPara through its own toString instead.
                print("onPayResult " + new Gson().toJson(wPsult));
            }

            @Override
            public void onAuthResult(UToken uToken) {
                print("onAuthResult " + new Gson().toJson(uToken));
            }

            @Override
            public void onUpdateRole(RExt extInfo) {
                print("onUpdateRole " + new Gson().toJson(extInfo));
            }

            @Override
            public void onInvite() {
                print("onInvite");
            }

            @Override
            public void onAddedToCart(WPara para) {
                print("onAddedToCart " + para);
            }

            @Override
            public void onSwitchAccount(String account) {
                print("onSwitchAccount " + account);
            }
        });
        WSdk.getInstance().init(this);
    }

    /**
     * Prefixes each line with "game: ", which sets the game's output apart from the other lines
     * GameStart prints to standard out.
     */
    private static void print(String line) {
        System.out.println("game: " + line);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key only reaches WSdk's callbacks and
        // does not finish the activity by default.
        WSdk.getInstance().onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        WSdk.getInstance().onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed before WSdk.onDestroy because the static WSdk singleton outlives
        // this activity and would otherwise keep calling a listener of a destroyed screen.
        WSdk.getInstance().removeSDKListener(listener);
        WSdk.getInstance().onDestroy();
    }
}
