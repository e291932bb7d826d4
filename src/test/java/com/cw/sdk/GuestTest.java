/*
 * Drives the guest fallbacks of the login screen, with saved files standing for earlier runs. A
 * saved guest login leads through two dialogs to a new guest whose ID ends in "2". A failed Google
 * sign-in first offers the saved Google account, and when none is saved it ends in a guest login
 * of type 9.
 */
package com.cw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cw.sdk.example.GameActivity;
import com.cw.sdk.ui.GameLoginActivity;
import com.cw.sdk.ui.LoginResult;
import com.cw.sdk.utils.FileUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuestTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    @Test
    public void aLostGuestAccountLogsInAsANewGuest() {
        Player.loginTypes("6&9", false);
        GameActivity game = Player.game();
        // a guest of an earlier run, since logged out, whose ID was renewed once
        String renewed = WSdk.getInstance().getCWDeviceID() + "1";
        FileUtils.save(renewed, "device");
        FileUtils.save(new LoginResult(9, renewed, renewed, renewed).toString(), "9");
        GameLoginActivity screen = Player.loginScreen(game);
        screen.findViewById(R.id.loginBtn_guest).performClick();
        assertTrue(Host.dialogText().contains(screen.getString(R.string.cw_dialog_guest_user_last_account)));
        Player.press(R.id.btn_nav);
        assertTrue(Host.dialogText().contains(screen.getString(R.string.cw_dialog_guest_lost_account_information)));
        Player.press(R.id.btn_pos);
        // Two positive presses, on this dialog and the one it leads to, end in the new guest
        // login.
        Player.press(R.id.btn_pos);
        // The suffix goes from "1" to "2": the renewed ID is renewed once more and saved as the
        // device file.
        String next = WSdk.getInstance().getCWDeviceID() + "2";
        assertEquals(next, FileUtils.read("device"));
        assertTrue(Player.finish(game, screen).startsWith("{\"loginType\":9,\"openName\":\"" + next + "\""));
    }

    @Test
    public void aFailedSignInOffersTheLastAccountOfItsTypeElseGuest() {
        Player.loginTypes("6", false);
        GameActivity game = Player.game();
        // a Google account of an earlier login, since logged out
        FileUtils.save(new LoginResult(6, "Ann", "Ann", "ann@example.com").toString(), "6");
        GameLoginActivity screen = Player.loginScreen(game);
        Player.signIn(screen, null, null);
        assertTrue(Host.dialogText().contains(screen.getString(R.string.cw_dialog_login_failed_use_last)));
        // cancel: the only type is pressed again
        Player.press(R.id.btn_nav);
        // With an empty saved Google login there is no last account to offer, so the error dialog
        // shows instead.
        FileUtils.save("", "6");
        Player.signIn(screen, null, null);
        assertTrue(Host.dialogText().contains(screen.getString(R.string.cw_login_err_msg)));
        Player.press(R.id.btn_pos);
        Player.press(R.id.btn_pos);
        // Type 9 in the result shows that the fallback was a guest login.
        assertEquals(9, ((LoginResult) shadowOf(screen).getResultIntent().getSerializableExtra("userResult")).getLoginType());
    }
}
