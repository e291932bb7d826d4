package com.cw.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cw.sdk.Host;
import com.cw.sdk.WSdk;
import com.cw.sdk.ui.PermissionActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/**
 * Starts the SDK the way a game does, with Robolectric as the device and the stand-in server of
 * stubs/ as the game's server and the billing stand-in as the Play Store: the application from the manifest, the launcher PermissionActivity,
 * then the game activity it leads to. Prints what the SDK did.
 * Run: mvn test -Dtest=GameStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    @Test
    public void start() throws Exception {
        Host.playStore();
        System.out.println("app: " + RuntimeEnvironment.getApplication().getClass().getName()
                + ", appID " + WSdk.getInstance().getAppID() + ", device " + WSdk.getInstance().getCWDeviceID());
        PermissionActivity gate = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        Intent[] next = new Intent[1];
        Host.until(() -> (next[0] = shadowOf(gate).getNextStartedActivity()) != null);
        System.out.println("launcher started " + next[0].getComponent().getClassName());
        Robolectric.buildActivity(GameActivity.class, next[0]).setup();
        Host.until(() -> StandInServer.requests("/cwserver/pay/products").size() > 0);
        Thread.sleep(1000);
        Host.until(() -> true);
        for (StandInServer.Request request : StandInServer.requests()) {
            System.out.println("server got: " + request);
        }
    }
}
