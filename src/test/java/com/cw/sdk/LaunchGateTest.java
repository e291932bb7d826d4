/*
 * Opens the permission gate under different checkIp and checkVersion answers and checks which ones
 * start the game. A checkIp answer of state 0 decides by isEnterGame alone. State 1 asks
 * checkVersion, and a version answer of state 0, an empty one or "null" each still start the game.
 * An empty checkIp answer starts it too, while a refused IP shows the IP dialog and starts
 * nothing.
 */
package com.cw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cw.sdk.example.GameActivity;
import com.cw.sdk.ui.PermissionActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchGateTest {
    private static final String CHECK_IP = "/cwserver/app/checkIp";
    private static final String CHECK_VERSION = "/cwserver/app/checkVersion";

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    private static PermissionActivity openGate() {
        return Robolectric.buildActivity(PermissionActivity.class).setup().get();
    }

    private static void awaitGame(PermissionActivity gate) {
        // A one-slot array lets the lambda keep the intent it polled, since a lambda cannot assign
        // a local variable.
        Intent[] started = new Intent[1];
        Host.until(() -> (started[0] = shadowOf(gate).getNextStartedActivity()) != null);
        assertEquals(GameActivity.class.getName(), started[0].getComponent().getClassName());
        // The gate finishes itself once it hands over to the game.
        assertTrue(gate.isFinishing());
    }

    @Test
    public void anIpAllowedToEnterStartsTheGame() {
        StandInServer.answer(CHECK_IP, "{\"state\":0,\"data\":{\"isEnterGame\":true}}");
        PermissionActivity gate = openGate();
        awaitGame(gate);
        // The IP check carries the SDK's device ID.
        assertEquals(WSdk.getInstance().getCWDeviceID(), Host.request(CHECK_IP).params.get("deviceID"));
    }

    @Test
    public void stateOneChecksTheVersionAndStartsTheGameWhenThereIsNoUpdate() {
        StandInServer.answer(CHECK_IP, "{\"state\":1,\"data\":{\"isEnterGame\":false}}");
        StandInServer.answer(CHECK_VERSION, "{\"state\":0}");
        PermissionActivity gate = openGate();
        awaitGame(gate);
        assertEquals("1", Host.request(CHECK_VERSION).params.get("clientVersion"));
    }

    @Test
    public void anIpNotAllowedIsRefused() {
        StandInServer.answer(CHECK_IP, "{\"state\":0,\"data\":{\"isEnterGame\":false}}");
        PermissionActivity gate = openGate();
        Host.until(() -> Host.dialogText().contains(gate.getString(R.string.ip_dialog_message)));
        // Only the dialog is shown; no activity was started.
        assertNull(shadowOf(gate).getNextStartedActivity());
    }

    @Test
    public void anEmptyAnswerStartsTheGame() {
        StandInServer.answer(CHECK_IP, "");
        awaitGame(openGate());
    }

    @Test
    public void aFailedVersionCheckStartsTheGame() {
        StandInServer.answer(CHECK_IP, "{\"state\":1,\"data\":{\"isEnterGame\":false}}");
        StandInServer.answer(CHECK_VERSION, "");
        awaitGame(openGate());
    }

    @Test
    public void aNullVersionAnswerStartsTheGame() {
        StandInServer.answer(CHECK_IP, "{\"state\":1,\"data\":{\"isEnterGame\":false}}");
        StandInServer.answer(CHECK_VERSION, "null");
        awaitGame(openGate());
    }
}
