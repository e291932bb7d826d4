/*
 * A product JSON carrying pay_notice_msg makes the pay show a notice alert first, and this test
 * takes both of the alert's buttons. The negative button opens the contact-service page, whose URL
 * must equal custom_service_url from the settings. The positive button is pressed on a second pay,
 * made after the two-second guard, and it opens the H5 pay dialog for that order. Backing out of
 * the H5 dialog is expected to reach the game as "11 cancel".
 */
package com.cw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.cw.sdk.example.GameActivity;
import com.cw.sdk.view.pay.H5Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PayNoticeTest extends Pays {
    /**
     * Written with ' for " because Pays.order swaps them before the JSON goes into productId.
     */
    private static final String PRODUCT = "{'show':true,'pay_notice_msg':'Top-ups are in beta.','list':[{'id':'15'}]}";

    @Test
    public void theNoticeFirstThenTheH5PayDialog() throws Exception {
        GameActivity game = startGame();
        pay(PRODUCT);
        Host.until(() -> Host.dialogText().contains("Top-ups are in beta."));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.until(() -> Host.dialogText().startsWith(game.getString(R.string.cw_contact_service)));
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.web_payment_wall);
        assertEquals(WSdk.getInstance().getSDKParams().getString("custom_service_url"), shadowOf(page).getLastLoadedUrl());

        afterTwoSeconds();
        pay(PRODUCT);
        Host.until(() -> Host.dialogText().contains("Top-ups are in beta."));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until(() -> ShadowDialog.getLatestDialog() instanceof H5Dialog);
        Dialog h5 = ShadowDialog.getLatestDialog();
        WebView h5Page = h5.findViewById(R.id.webview);
        // Any https host matches; only the payment path and the order ID of this second pay are
        // fixed.
        assertTrue(shadowOf(h5Page).getLastLoadedUrl().matches("https://.*/cwserver/page/pay/android/payment\\?orderID=order-2"));
        h5.onBackPressed();
        Host.until(() -> results.contains("11 cancel"));
    }
}
