/*
 * Covers the login screen flows against the server: Google sign-in with authentication and the
 * first notice, logging out and in again, the guest button, a newer agreement, a saved account
 * that the server blocks, a screen opened with no login data, and a repeated login call. Player
 * sets the offered login types and plays the screen, while Host waits on the server's requests and
 * the main looper. The auth answer changed by the blocking test is set back at the end of that
 * test.
 */
package com.cw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.cw.sdk.example.GameActivity;
import com.cw.sdk.plugin.CWUser;
import com.cw.sdk.ui.GameLoginActivity;
import com.cw.sdk.ui.LoginResult;
import com.cw.sdk.util.SharedPreferencesUtils;
import com.cw.sdk.utils.FileUtils;
import com.cw.sdk.view.notice.NoticeDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String AUTH = "/cwserver/user/auth";
    /**
     * Bob's login result JSON as LoginResult writes it; the prefix checks below drop its last
     * character.
     */
    private static final String BOB = new LoginResult(6, "Bob", "Bob", "bob@example.com").toString();

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    @Test
    public void googleSignInLogsInAuthenticatesAndShowsTheFirstNotice() {
        Player.loginTypes("6", false);
        GameActivity game = Player.game();
        GameLoginActivity screen = Player.loginScreen(game);
        // The loginType request sends exactly these four parameters.
        assertEquals(Set.of("appID", "channelID", "appBuild", "appVersion"), Host.request("/cwserver/user/loginType").params.keySet());
        // the only type, Google, is pressed at once
        Player.signIn(screen, "Ann", "ann@example.com");
        String result = Player.finish(game, screen);
        // After the LoginResult fields the result gains applicationID and version.
        assertEquals("{\"loginType\":6,\"openName\":\"Ann\",\"userNick\":\"Ann\",\"openID\":\"ann@example.com\","
                + "\"applicationID\":\"com.cw.sdk\",\"version\":\"1\"}", result);
        // The same JSON is posted to auth as the extension parameter.
        assertEquals(result, Host.request(AUTH).params.get("extension"));
        assertTrue(Player.events.contains("auth token-10001"));
        assertEquals("10001", Host.request("/cwserver/notice/first").params.get("userID"));
        Host.until(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        // The default first-notice answer holds one page.
        assertEquals(1, ((ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.pager_notice)).getAdapter().getCount());
    }

    @Test
    public void afterALogoutTheNextLoginScreenSignsInWithGoogleAgain() {
        Player.loginTypes("6", false);
        GameActivity game = Player.game();
        GameLoginActivity screen = Player.loginScreen(game);
        Player.signIn(screen, "Ann", "ann@example.com");
        Player.finish(game, screen);
        CWUser.getInstance().logout();
        // Confirming the logout dialog finishes the game activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.until(game::isFinishing);
        // the game starts its activity again and logs in with another account
        game = Player.game();
        screen = Player.loginScreen(game);
        Player.signIn(screen, "Bob", "bob@example.com");
        assertTrue(Player.finish(game, screen).startsWith(BOB.substring(0, BOB.length() - 1)));
        assertTrue(Player.events.contains("auth token-10001"));
    }

    @Test
    public void theGuestButtonLogsInWithTheDeviceId() {
        Player.loginTypes("6&9", false);
        GameActivity game = Player.game();
        GameLoginActivity screen = Player.loginScreen(game);
        // With types 6&9, both sign-in buttons, the guest button and the service button are shown.
        for (int id : new int[]{R.id.loginBtn_1, R.id.loginBtn_2, R.id.loginBtn_guest, R.id.serviceBtn}) {
            assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
        }
        screen.findViewById(R.id.loginBtn_guest).performClick();
        String deviceID = WSdk.getInstance().getCWDeviceID();
        // A first guest login saves the device ID itself, with no suffix, as the device file.
        assertEquals(deviceID, FileUtils.read("device"));
        assertTrue(Host.dialogText().contains(screen.getString(R.string.guest_notice_msg)));
        Player.press(R.id.btn_pos);
        assertTrue(Player.finish(game, screen).startsWith("{\"loginType\":9,\"openName\":\"" + deviceID));
    }

    @Test
    public void aNewerAgreementComesFirstAndItsVersionIsKept() {
        Player.loginTypes("6&9", true);
        GameLoginActivity screen = Player.loginScreen(Player.game());
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.btn_agreementConfirm);
        // no login button before the agreement is accepted
        assertEquals(View.GONE, screen.findViewById(R.id.loginBtn_1).getVisibility());
        Player.press(R.id.iv_agreePrivacy);
        // Accepting only the privacy terms leaves confirm unclickable; both boxes must be ticked.
        assertFalse(confirm.isClickable());
        Player.press(R.id.iv_agreeOperation);
        assertTrue(confirm.isClickable());
        Player.press(R.id.btn_agreementConfirm);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The accepted agreement version, 1, is kept in shared preferences.
        assertEquals(1, SharedPreferencesUtils.getParam(screen, "agreementVersion", 0));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loginBtn_1).getVisibility());
    }

    @Test
    public void aSavedAccountLogsInAtOnceAndARefusedAuthShowsTheBlockingDialog() {
        Player.loginTypes("6", false);
        StandInServer.answer(AUTH, "{\"state\":2,\"msg\":\"Account blocked\"}");
        GameActivity game = Player.game();
        FileUtils.save(BOB, "account");
        GameLoginActivity screen = Player.loginScreen(game);
        // a saved account logs in at once
        assertTrue(screen.isFinishing());
        assertTrue(Player.finish(game, screen).startsWith(BOB.substring(0, BOB.length() - 1)));
        AlertDialog blocking = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Account blocked", shadowOf(blocking).getMessage().toString());
        // The blocking dialog cannot be cancelled by the player.
        assertFalse(shadowOf(blocking).isCancelable());
        // Sets the auth answer back to one that authorises user 10001 with token-10001, the values
        // the other tests here assert.
        StandInServer.answer(AUTH, "{\"state\":1,\"userID\":10001,\"token\":\"token-10001\"}");
    }

    @Test
    public void aLoginScreenWithoutLoginDataStops() {
        Player.game();
        // Passes if setup, pause and stop of a login screen started with no login data throw
        // nothing.
        Robolectric.buildActivity(GameLoginActivity.class).setup().pause().stop();
    }

    @Test
    public void aSecondLoginWithinASecondIsIgnored() {
        Player.loginTypes("6&9", false);
        GameActivity game = Player.game();
        // The two login calls below come within one second of each other, so only one login screen
        // is started for result.
        Player.wait(1000);
        CWUser.getInstance().login();
        CWUser.getInstance().login();
        Player.wait(500);
        assertNotNull(shadowOf(game).getNextStartedActivityForResult());
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }
}
