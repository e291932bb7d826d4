/*
 * Drives one pay flow three times through the shared Pays helpers: it changes settings by
 * reflection, starts the game, pays with a product JSON, then waits through Host.until for each
 * dialog or request it expects. In the first run the privacy setting is on, so the confirm dialog
 * comes first. Accepting it opens the pay list, and the T-money row posts to the paymentwall
 * endpoint and opens its page. In the second run the setting is off and the pay goes straight to
 * PayPal. The third run has an empty list and expects an error to be reported to the game. Each
 * later pay waits out the two-second repeat guard and gets the next order ID, so the runs must
 * stay in this order.
 */
package com.cw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.cw.sdk.view.WebViewDialog;
import com.cw.sdk.view.pay.PayConfirmDialog;
import com.cw.sdk.view.pay.PayListDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class PayListTest extends Pays {

    @Test
    public void theConfirmDialogThePayListPaymentWallAndPayPal() throws Exception {
        // The confirm dialog is expected to show 1.98, which is twice the 0.99 price that
        // Pays.order sets, with this rate of 2.
        setting("default_amount_rate", "2");
        setting("pay_show_pravicy", "true");
        startGame();
        pay("{'show':true,'list':[{'id':'1','productId':'com.cw.gem60'},"
                + "{'id':'5','productId':'gem60'},{'id':'51','name':'T-money','productId':'gem60','shortCode':'tmoney'}]}");
        Host.until(() -> ShadowDialog.getLatestDialog() instanceof PayConfirmDialog);
        assertTrue(Host.dialogText().startsWith("\n1.98\nUSD\n"));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // This first press comes before the accept box is ticked, so it must only raise a toast;
        // the second press, after ticking, moves on to the pay list.
        confirm.findViewById(R.id.btn_pay_confirm_buy).performClick();
        assertEquals("Please accept protocol", ShadowToast.getTextOfLatestToast());
        ((CheckBox) confirm.findViewById(R.id.check_pay_confirm_accept)).setChecked(true);
        confirm.findViewById(R.id.btn_pay_confirm_buy).performClick();

        Host.until(() -> ShadowDialog.getLatestDialog() instanceof PayListDialog);
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_pay_list);
        // These are the expected icons for the rows in list order, matching ids 1, 5 and 51 of the
        // product JSON: Google, PayPal, T-money.
        int[] placeholders = {R.drawable.pay_google, R.drawable.pay_paypal, R.drawable.pay_tmoney};
        assertEquals(3, rows.getChildCount());
        for (int i = 0; i < 3; i++) {
            ImageView icon = rows.getChildAt(i).findViewById(R.id.image_pay_list);
            assertEquals(placeholders[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // The third row is T-money, and its shortCode is expected to reach the server as psCode
        // next to the order ID.
        rows.getChildAt(2).performClick();
        Map<String, String> wall = Host.request("/cwserver/pay/paymentwall").params;
        assertEquals("order-1 tmoney", wall.get("orderID") + " " + wall.get("psCode"));
        assertPage("T-money", "/cwserver/page/paymentwall");

        afterTwoSeconds();
        setting("pay_show_pravicy", "false");
        // With only id 5 and the privacy setting off, no dialog is pressed; the request for
        // order-2 must go to the paypal endpoint directly.
        pay("{'show':true,'list':[{'id':'5','productId':'gem60'}]}");
        assertEquals("order-2", Host.request("/cwserver/pay/paypal").params.get("orderID"));
        assertPage("PayPal", "/cwserver/page/paypal");

        // the server offers no pay way: the game is told, nothing is shown
        afterTwoSeconds();
        setting("pay_show_pravicy", "true");
        pay("{'show':true,'list':[]}");
        Host.until(() -> ShadowDialog.getLatestDialog() instanceof PayConfirmDialog);
        confirm = ShadowDialog.getLatestDialog();
        ((CheckBox) confirm.findViewById(R.id.check_pay_confirm_accept)).setChecked(true);
        confirm.findViewById(R.id.btn_pay_confirm_buy).performClick();
        // "11 error" is the code and message the game's listener recorded; the confirm dialog is
        // still the latest, so no pay list was opened.
        Host.until(() -> results.contains("11 error"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayConfirmDialog);
    }

    /**
     * Waits until the latest dialog is a WebViewDialog titled as given, then checks only the path
     * suffix of the URL its web view last loaded.
     */
    private static void assertPage(String title, String path) {
        Host.until(() -> ShadowDialog.getLatestDialog() instanceof WebViewDialog && Host.dialogText().startsWith(title));
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.web_payment_wall);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith(path));
    }
}
