package com.cw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.BillingServiceStandIn;
import com.cw.sdk.plugin.CWPay;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import server.StandInServer;

/** The Play Store's side: prices, and owned purchases after login. */
public class PricesTest extends Pays {

    @Test
    public void theStoresPriceElseTheDefault() throws Exception {
        // The store's price, in the store's own format, is preferred over the server's default.
        BillingServiceStandIn.addProduct("{\"productId\":\"gem60\",\"price\":\"1,09 €\"}");
        // the price map comes once billing is set up, as on a device, where binding the Play Store is
        // quicker than the network: until then its path is not found and WPaySdk asks again each second
        setting("prdmap_url", WSdk.getInstance().getSDKParams().getString("prdmap_url") + "/late");
        startGame();
        StandInServer.answer("/cwserver/pay/products/late", ("{'state':1,'data':[{'gprd':'com.cw.gem60','iprd':'gem60','def':'$0.99'},"
                + "{'gprd':'com.cw.gem300','iprd':'gem300','def':'$4.99'}]}").replace('\'', '"'));
        // gem60 maps to the store's price.
        Host.until(() -> "1,09 €".equals(CWPay.getInstance().getPrdPrice("com.cw.gem60")));
        // The store lacks gem300, so its def value is used.
        assertEquals("$4.99", CWPay.getInstance().getPrdPrice("com.cw.gem300"));
        // A product the server does not map gives an empty string, not null.
        assertEquals("", CWPay.getInstance().getPrdPrice("com.cw.gem999"));
    }

    @Test
    public void atLoginOwnedPurchasesAreAskedForAndABadSignatureCountsAsNone() {
        // The signature does not verify, so the purchase counts as none and nothing goes to the
        // notify path.
        BillingServiceStandIn.addPurchase("{\"productId\":\"gem60\",\"purchaseToken\":\"t2\",\"developerPayload\":\"order-9\"}", "c2lnbmF0dXJl");
        startGame();
        login();
        // The SDK's count log line marks the end of the check, since no server request does.
        Host.until(() -> ShadowLog.getLogsForTag("CWSDK").stream().anyMatch(l -> l.msg.equals("all products counts:0")));
        assertTrue(StandInServer.requests("/cwserver/pay/google/notify").isEmpty());
    }
}
