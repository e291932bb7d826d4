package com.cw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.BillingServiceStandIn;
import com.cw.sdk.example.GameActivity;
import com.cw.sdk.plugin.CWPay;
import com.facebook.appevents.AppEventsLogger;

import org.junit.Test;

public class GooglePlayPayTest extends Pays {

    @Test
    public void googlePlayAnswersUnpaidAndABadSignatureIsRefused() throws Exception {
        setting("default_amount_rate", "2");
        setting("default_currency", null);
        GameActivity game = startGame();
        // Drops the events logged at start-up, so only this order's add-to-cart remains.
        AppEventsLogger.logged.clear();
        WPara order = order("{'show':true,'level':30,'productId':'com.cw.gem60','list':[{'id':'1'},{'id':'9'}]}");
        order.setCurrencyCode("EUR");
        CWPay.getInstance().pay(order);
        pay("{'show':false,'productId':'com.cw.gem300'}"); // within 2 s: ignored
        // a role under the level goes straight to Google Play; add-to-cart at price x rate, in USD when no currency is set
        assertEquals("[fb_mobile_add_to_cart 1.98 {fb_content_id=com.cw.gem60, fb_content_type=60 gems, fb_currency=USD}]",
                AppEventsLogger.logged.toString());
        Host.until(() -> reported("11 error purchasingIabResult: Unable to buy item"));

        afterTwoSeconds();
        pay("gem60");
        assertTrue(results.contains("11 error"));

        // the way "1" alone is paid at once: the Play Store's purchase screen, whose answer fails the signature check
        afterTwoSeconds();
        // The billing service now knows the product, so the purchase screen opens.
        BillingServiceStandIn.addProduct("{\"productId\":\"com.cw.gem60\"}");
        pay("{'show':true,'productId':'com.cw.gem60','list':[{'id':'1','productId':'com.cw.gem60'}]}");
        // The answer below must carry this same request code to reach the SDK.
        assertEquals(2048, shadowOf(game).getLastIntentSenderRequest().requestCode);
        shadowOf(game).callOnActivityResult(2048, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"com.cw.gem60\",\"purchaseToken\":\"t1\",\"developerPayload\":\"order-4\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
        Host.until(() -> reported("11 error purchasingIabResult: Signature verification failed"));
    }
}
