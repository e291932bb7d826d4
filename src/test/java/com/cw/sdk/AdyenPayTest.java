/*
 * Plays three Adyen payments with the callback URL pointed at a wrong path, then checks that the
 * failed callback posts are kept and sent again. The first pay gets a signed session and ends with
 * the failure toast. The next two are authorised through PaymentRequest.authoriseNext, and their
 * callback posts go to the "/gone" path and are kept in the "Adyen" preferences under "Data".
 * Restoring the URL and starting the game again posts both orders to the right path and empties
 * that list.
 */
package com.cw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.adyen.core.PaymentRequest;
import com.cw.sdk.example.GameActivity;
import com.cw.sdk.utils.Md5Utils;
import com.facebook.appevents.AppEventsLogger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import server.StandInServer;

public class AdyenPayTest extends Pays {
    private static final String PRODUCT = "{'show':true,'list':[{'id':'9','productId':'gem60'}]}";
    private static final String CALLBACK = "/cwserver/pay/adyen/callback";

    @Test
    public void adyenUnpaidThenAuthorisedWithItsFailedCallbackPostedAgain() throws Exception {
        String callbackUrl = WSdk.getInstance().getSDKParams().getString("adyen_callback_url");
        // Appending /gone sends each callback to a path other than CALLBACK, so the posts made
        // here are the ones kept.
        setting("adyen_callback_url", callbackUrl + "/gone");
        setting("default_amount_rate", "2");
        GameActivity game = startGame();

        pay(PRODUCT);
        Map<String, String> session = Host.request("/cwserver/pay/adyen/session").params;
        // The sign is the MD5 of order ID, amount, currency, session token and order ID again,
        // e.g. "order-1", "0.99", "USD", the token, "order-1".
        assertEquals(Md5Utils.md5("order-1" + "0.99" + "USD" + session.get("token") + "order-1"), session.get("sign"));
        Host.until(() -> game.getString(R.string.pay_fail).equals(ShadowToast.getTextOfLatestToast()));

        afterTwoSeconds();
        PaymentRequest.authoriseNext("adyen-payload");
        pay(PRODUCT);
        Host.until(() -> game.getString(R.string.pay_success).equals(ShadowToast.getTextOfLatestToast()));
        // 1.98 is the 0.99 price times default_amount_rate 2.
        assertTrue(AppEventsLogger.logged.contains("purchase 1.98 USD")); // WLoginSdk's onPayResult
        assertEquals("adyen-payload", Host.request(CALLBACK + "/gone").params.get("payload"));
        afterTwoSeconds();
        PaymentRequest.authoriseNext("adyen-payload-2");
        pay(PRODUCT);

        // the failed callbacks are kept; the game, started again with the right URL, posts each once again within 20 s
        SharedPreferences kept = game.getSharedPreferences("Adyen", 0);
        Host.until(() -> kept.getString("Data", "").contains("payload=adyen-payload-2"));
        setting("adyen_callback_url", callbackUrl);
        Robolectric.buildActivity(GameActivity.class).setup();
        // Polls up to 300 times 100 ms, 30 s in all, for the first post, longer than the 20 s that
        // Host.until allows.
        for (int i = 0; i < 300 && StandInServer.requests(CALLBACK).isEmpty(); i++) {
            Thread.sleep(100);
        }
        Host.until(() -> StandInServer.requests(CALLBACK).size() >= 2 && "[]".equals(kept.getString("Data", "")));
        // order-1 ended unpaid, so only the two authorised orders are posted again, sorted because
        // they may arrive in either order.
        assertEquals(List.of("order-2", "order-3"), StandInServer.requests(CALLBACK).stream().map(r -> r.params.get("orderID")).sorted().collect(Collectors.toList()));
    }
}
