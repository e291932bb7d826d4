/*
 * Pays for a product that names a separate pay app. First the app's activity is started with the
 * order, user, channel and notify URL. Then, once no activity can take that intent, a dialog shows
 * the product's payMessage, and its button opens apkUrl.
 */
package com.cw.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cw.sdk.example.GameActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PayAppTest extends Pays {
    private static final String PRODUCT = "{'show':true,'packageName':'com.cw.payapp','payClassName':'com.cw.payapp.Pay',"
            + "'apkUrl':'http://apps.example/payapp.apk','payMessage':'Install the pay app.','list':[{'id':'8','productId':'gem60'}]}";

    @Test
    public void thePayAppGetsTheOrderOrItsDownloadLinkIsShown() throws Exception {
        GameActivity game = startGame();
        login();
        pay(PRODUCT);
        Intent pay = shadowOf(game).getNextStartedActivity();
        assertEquals("com.cw.payapp.Pay", pay.getComponent().getClassName());
        // payparams is the order as WPara JSON, and order-1 is the first order made.
        assertEquals("order-1", new Gson().fromJson(pay.getStringExtra("payparams"), WPara.class).getOrderID());
        assertEquals(10001, pay.getIntExtra("userID", 0));
        assertEquals(1, pay.getIntExtra("channelID", 0));
        // notifyUrl is taken from callback_url_google even for this pay app.
        assertEquals(WSdk.getInstance().getSDKParams().getString("callback_url_google"), pay.getStringExtra("notifyUrl"));

        afterTwoSeconds();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // the pay app is not installed
        pay(PRODUCT);
        // The dialog's texts are joined, each followed by a newline: title, payMessage, then the
        // button.
        assertEquals(game.getString(R.string.apk_pay_title) + "\nInstall the pay app.\nOK\n", Host.dialogText());
        // Turned off again so that the view intent for the link can start without a resolving
        // activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals("http://apps.example/payapp.apk", shadowOf(game).getNextStartedActivity().getDataString());
    }
}
