package com.cw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cw.sdk.example.GameActivity;
import com.cw.sdk.view.ad.WatchAdUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    @Test
    public void theGameActivityStartsTheUserAndPayPlugins() {
        GameActivity game = Pays.startGame(); // returns once the pay plugin reported "1 init success"
        // The SDK's context is the activity that started it.
        assertEquals(game, WSdk.getInstance().getContext());

        // The push token goes to the server along with the SDK's device ID.
        Map<String, String> push = Host.request("/cwserver/device/firebase").params;
        assertEquals(WSdk.getInstance().getCWDeviceID(), push.get("deviceID"));
        assertTrue(push.get("firebaseToken").length() > 0);
        // A configured unit gives an ad; an unknown one gives null.
        assertNotNull(WatchAdUtils.createAndLoadRewardedAd("reward", ad -> null, code -> null));
        assertNull(WatchAdUtils.createAndLoadRewardedAd("unknown", ad -> null, code -> null));

        assertEquals("1", Host.request("/cwserver/pay/products").params.get("appID"));

        // a second start of the SDK does not start the user plugin again
        ActivityController<GameActivity> second = Robolectric.buildActivity(GameActivity.class).setup();
        // The second start asks for products again, while the firebase call stays at one.
        Host.until(() -> StandInServer.requests("/cwserver/pay/products").size() == 2);
        assertEquals(1, StandInServer.requests("/cwserver/device/firebase").size());

        // the game activity made anew (a rotation) gets each callback once, as before
        int logouts = logouts();
        second.recreate();
        assertEquals(logouts, logouts());
    }

    /** How many times the game printed the logout that the SDK reports now. */
    private static int logouts() {
        // stdout is captured for a single onLogout and restored before counting.
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        WSdk.getInstance().onLogout();
        System.setOut(console);
        // Splitting with -1 keeps trailing empty parts, so n matches give n + 1 parts, e.g. "x
        // game: onLogout" gives 2 parts, so 1.
        return out.toString().split("game: onLogout", -1).length - 1;
    }
}
