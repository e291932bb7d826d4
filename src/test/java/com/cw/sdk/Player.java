package com.cw.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cw.sdk.example.GameActivity;
import com.cw.sdk.plugin.CWUser;
import com.cw.sdk.ui.GameLoginActivity;
import com.cw.sdk.verify.UToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.StandInServer;

/** Plays the game and its player around the SDK's login: the game's activity, the login screen, the sign-in screen. */
final class Player {
    /** What reached the game: "login <result JSON>", "auth <token>", "logout". */
    static final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * One listener serves every game and records what the SDK hands the game, in the order it
     * arrives.
     */
    private static final SdkListener listener = new DefListener() {
        @Override
        public void onLoginResult(String result) {
            events.add("login " + result);
        }

        @Override
        public void onAuthResult(UToken token) {
            events.add("auth " + token.getToken());
        }

        @Override
        public void onLogout() {
            events.add("logout");
        }
    };

    private Player() {
    }

    /** The server's login data: the types ("6", "6&9"), the agreement (version 1) to show or not, the policy pages. */
    static void loginTypes(String types, boolean agreement) {
        StandInServer.answer("/cwserver/user/loginType", "{\"state\":1,\"data\":{\"type\":\"" + types
                + "\",\"agreementShowAble\":\"" + (agreement ? 1 : 0) + "\",\"agreementVersion\":\"1\""
                + ",\"agreementUrl1\":\"${server}/cwserver/page/terms\",\"agreementUrl2\":\"${server}/cwserver/page/privacy\""
                + ",\"agreementUrl3\":\"${server}/cwserver/page/refund\"}}");
    }

    /**
     * Clears earlier runs' events and sets the listener before setup, so none of this game's
     * events is lost.
     */
    static GameActivity game() {
        events.clear();
        WSdk.getInstance().setSDKListener(listener);
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** The game calls login(), a second after the last one; returns the login screen it opens. */
    static GameLoginActivity loginScreen(GameActivity game) {
        // Keeps each login a second after the last one.
        wait(1000);
        CWUser.getInstance().login();
        // login() starts the login screen for request code 1; the screen is built from that intent
        // so it gets the game's extras.
        return Robolectric.buildActivity(GameLoginActivity.class, started(game, 1).intent).setup().get();
    }

    /** The finished login screen's result goes back to the game; returns the login result it got, once authenticated. */
    static String finish(GameActivity game, GameLoginActivity screen) {
        Host.until(screen::isFinishing);
        // The result is matched to the game by the intent the game started the screen with.
        shadowOf(game).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Host.until(() -> events.stream().anyMatch(e -> e.startsWith("auth ")));
        // Returns the first login event without its "login " prefix, which is 6 characters.
        return events.stream().filter(e -> e.startsWith("login ")).findFirst().get().substring(6);
    }

    /** Answers the sign-in screen the activity opened: with an account, or cancelled with no data when both are null. */
    static void signIn(Activity activity, String name, String email) {
        boolean none = name == null && email == null;
        // Request code 1020 is the sign-in the activity started; a cancel carries no data.
        shadowOf(activity).receiveResult(started(activity, 1020).intent, none ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                none ? null : GoogleSignIn.resultIntent(name, email));
        Host.until(() -> true);
    }

    /** Presses a view of the latest dialog. */
    static void press(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        Host.until(() -> true);
    }

    /** Runs the main looper for the time given. */
    static void wait(int millis) {
        // This uses wall-clock time, so delays the SDK measures by the system clock also pass.
        long end = System.currentTimeMillis() + millis;
        Host.until(() -> System.currentTimeMillis() > end);
    }

    private static IntentForResult started(Activity activity, int requestCode) {
        // The array lets the lambda store the intent; each started intent is taken off the queue
        // only once.
        IntentForResult[] started = new IntentForResult[1];
        Host.until(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertEquals(requestCode, started[0].requestCode);
        return started[0];
    }
}
