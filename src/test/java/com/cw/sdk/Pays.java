package com.cw.sdk;

import com.cw.sdk.example.GameActivity;
import com.cw.sdk.plugin.CWPay;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import server.StandInServer;

/** What the pay tests share: the game as a player starts it, the SDK's results, the settings, the game's orders. */
@RunWith(RobolectricTestRunner.class)
public abstract class Pays {
    /**
     * CopyOnWriteArrayList lets a test stream over the results while a callback adds one.
     */
    static final List<String> results = new CopyOnWriteArrayList<>(); // every onResult, as "code msg"
    /**
     * This counts across the class's tests, so each pay gets a new ID: order-1, order-2 and so on.
     */
    private static int orders;

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    /** Starts the game activity with the billing stand-in bound; returns once billing is set up. */
    static GameActivity startGame() {
        // The listener is set before the activity is built, so the init result is not missed.
        WSdk.getInstance().setSDKListener(new DefListener() {
            @Override
            public void onResult(int result, String msg) {
                results.add(result + " " + msg);
            }
        });
        // This is bound before the activity is built, since init only reports success once billing
        // is set up.
        Host.playStore();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Host.until(() -> reported("1 init success"));
        return game;
    }

    /** Logs in the SDK's own way: the auth at auth_url keeps the user's token (the notice shows nothing). */
    static void login() {
        StandInServer.answer("/cwserver/notice/first", "{\"state\":\"1\"}");
        WSdk.getInstance().onLoginResult("{\"loginType\":6,\"openID\":\"g-1\"}");
        // The user counts as logged in once the auth call has given a token.
        Host.until(() -> WSdk.getInstance().getUToken() != null);
    }

    static boolean reported(String start) {
        return results.stream().anyMatch(r -> r.startsWith(start));
    }

    /** Sets a value of the settings file as the game would ship it; null leaves it out. */
    @SuppressWarnings("unchecked")
    static void setting(String key, String value) throws ReflectiveOperationException {
        // configs is private to SdkParams; the map is changed in place, so the SDK sees the value
        // on its next read.
        Field configs = SdkParams.class.getDeclaredField("configs");
        configs.setAccessible(true);
        Map<String, String> map = (Map<String, String>) configs.get(WSdk.getInstance().getSDKParams());
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }

    /** The game's order of 60 gems at 0.99; productId carries the product JSON (written with ' for "). */
    static WPara order(String product) {
        WPara para = new WPara();
        // Each ' becomes ", so product strings must not hold a ' of their own.
        para.setProductId(product.replace('\'', '"'));
        para.setProductName("60 gems");
        para.setPrice(0.99);
        // The increment comes first, so the first order is order-1.
        para.setOrderID("order-" + ++orders);
        para.setRoleLevel(20);
        return para;
    }

    /** The game pays for the order through the pay plugin. */
    static void pay(String product) {
        CWPay.getInstance().pay(order(product));
    }

    /** WPaySdk ignores a pay within 2 s of the last one. */
    static void afterTwoSeconds() throws InterruptedException {
        // This waits 100 ms past the 2 s so that the next pay is not dropped.
        Thread.sleep(2100);
    }
}
