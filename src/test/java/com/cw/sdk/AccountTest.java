/*
 * Robolectric tests of the account features against StandInServer. They cover binding Google to a
 * guest from the account center and before login, logout with its confirmation dialog, the second
 * notice after role data, the policy and customer-service pages, and how the service page shows
 * and clears its load error. Host starts the server once for the class. Each test sets up the
 * login types and the game through Player, scripts replies per path with StandInServer.answer, and
 * reads what was sent through Host.request or StandInServer.requests. The saved account lives in
 * FileUtils under the name "account", and assertions compare it with LoginResult strings.
 */
package com.cw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cw.sdk.example.GameActivity;
import com.cw.sdk.plugin.CWCustomService;
import com.cw.sdk.plugin.CWUser;
import com.cw.sdk.ui.GameLoginActivity;
import com.cw.sdk.ui.LoginResult;
import com.cw.sdk.utils.FileUtils;
import com.cw.sdk.view.BindDialog;
import com.cw.sdk.view.BindDialogBeforeLogin;
import com.cw.sdk.view.WebViewDialog;
import com.cw.sdk.view.agreement.AgreementContentWebViewDialog;
import com.cw.sdk.view.notice.NoticeDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Saved-account string of a type-6 Google login, against which the "account" file is compared.
     */
    private static final String GOOGLE = new LoginResult(6, "Ann", "Ann", "ann@example.com").toString();

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    /**
     * A guest is type 9 with the device ID in all three text fields, so the string depends on the
     * device ID of the run.
     */
    private static String guest() {
        String deviceID = WSdk.getInstance().getCWDeviceID();
        return new LoginResult(9, deviceID, deviceID, deviceID).toString();
    }

    /** The game, logged in with the saved account; a guest goes on past the guest notice. */
    private static GameActivity loggedIn(String account) {
        Player.loginTypes("6&9", false);
        GameActivity game = Player.game();
        // The account is saved before the login screen opens. aSavedGuestBindsGoogleBeforeLogin
        // shows that a saved guest then brings up the guest notice.
        FileUtils.save(account, "account");
        GameLoginActivity screen = Player.loginScreen(game);
        // Only a saved guest account, recognized by its type-9 JSON prefix, has a notice whose
        // positive button must be pressed to go on.
        if (account.startsWith("{\"loginType\":9")) {
            Player.press(R.id.btn_pos);
        }
        Player.finish(game, screen);
        return game;
    }

    /** Presses the Google button of the bind dialog and signs in; returns what the server got. */
    private static Map<String, String> bind(Dialog dialog, Activity signIn, String path, String answer, String toast) {
        // The reply is set before the click, so the request that the click sends receives it.
        StandInServer.answer(path, answer);
        dialog.findViewById(R.id.bindBtn_1).performClick();
        Player.signIn(signIn, "Ann", "ann@example.com");
        // Waiting for the expected toast also guarantees the round trip has finished before the
        // request is read.
        Host.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        return Host.request(path).params;
    }

    @Test
    public void theAccountCenterBindsGoogleToTheGuest() {
        GameActivity game = loggedIn(guest());
        CWUser.getInstance().showAccountCenter();
        Dialog center = ShadowDialog.getLatestDialog();
        View google = center.findViewById(R.id.bindBtn_1);
        assertTrue(center instanceof BindDialog && google.isEnabled());
        // state 15 yields the already-bound toast naming "Google Account". The request carries the
        // logged-in guest's user ID and token, plus the signed-in email as targetOpenID.
        Map<String, String> asked = bind(center, game, "/cwserver/user/bind", "{\"state\":15}",
                game.getString(R.string.cw_toast_bind_failed_exist, "Google Account"));
        assertEquals("token-10001", asked.get("originalUserToken"));
        assertEquals("10001", asked.get("originalUserID"));
        assertEquals("ann@example.com", asked.get("targetOpenID"));
        // state 0 yields the try-again toast and leaves the saved guest account as it was.
        bind(center, game, "/cwserver/user/bind", "{\"state\":0}", game.getString(R.string.cw_toast_bind_failed_try_again));
        assertEquals(guest(), FileUtils.read("account"));
        // state 1 replaces the saved account with the Google one and disables the Google button.
        bind(center, game, "/cwserver/user/bind", "{\"state\":1}", game.getString(R.string.cw_toast_bind_success));
        assertEquals(GOOGLE, FileUtils.read("account"));
        assertFalse(google.isEnabled());
        // each press binds once
        assertEquals(3, StandInServer.requests("/cwserver/user/bind").size());
        // Logging out from the account center first asks for confirmation; only the dialog's
        // message is checked here.
        center.findViewById(R.id.logoutBtn).performClick();
        assertEquals(game.getString(R.string.cw_dialog_logout_information),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aSavedGuestBindsGoogleBeforeLogin() {
        Player.loginTypes("6&9", false);
        GameActivity game = Player.game();
        FileUtils.save(guest(), "account");
        GameLoginActivity screen = Player.loginScreen(game);
        // With a saved guest, the login screen shows the guest notice. Its negative button opens
        // BindDialogBeforeLogin instead of entering the game.
        assertTrue(Host.dialogText().contains(screen.getString(R.string.guest_notice_msg)));
        Player.press(R.id.btn_nav);
        Dialog binding = ShadowDialog.getLatestDialog();
        assertTrue(binding instanceof BindDialogBeforeLogin);
        Map<String, String> asked = bind(binding, screen, "/cwserver/user/bindGuest", "{\"state\":15}",
                game.getString(R.string.cw_toast_bind_failed_exist, "Google Account"));
        // Before login the guest is sent as originalDeviceId, instead of the user ID and token
        // sent from the account center.
        assertEquals(WSdk.getInstance().getCWDeviceID(), asked.get("originalDeviceId"));
        assertEquals("ann@example.com", asked.get("targetOpenID"));
        bind(binding, screen, "/cwserver/user/bindGuest", "{\"state\":1}", game.getString(R.string.cw_toast_bind_success));
        assertEquals(2, StandInServer.requests("/cwserver/user/bindGuest").size());
        // The prefix drops GOOGLE's last character, so the finished login still matches if it
        // carries more fields after the Google ones.
        assertTrue(Player.finish(game, screen).startsWith(GOOGLE.substring(0, GOOGLE.length() - 1)));
    }

    @Test
    public void logoutSignsOutAndFinishesTheGameUnlessCancelled() {
        GameActivity game = loggedIn(GOOGLE);
        CWUser.getInstance().logout();
        // Cancelling keeps the saved account and leaves the game running.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.until(() -> true);
        assertEquals(GOOGLE, FileUtils.read("account"));
        assertFalse(game.isFinishing());

        CWUser.getInstance().logout();
        // Confirming empties the saved account, adds exactly one "logout" event and finishes the
        // game activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.until(() -> true);
        assertEquals("", FileUtils.read("account"));
        assertEquals(1, Collections.frequency(Player.events, "logout"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void roleDataGetsTheSecondNotice() {
        loggedIn(GOOGLE);
        // The notice shown after login is dismissed, so the final isShowing wait needs a dialog
        // shown after the role update.
        Host.until(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // The RExt values reach /cwserver/notice/second as roleID, roleName, roleLevel and
        // serverID, with userID 10001 from the login.
        WSdk.getInstance().onUpdateRole(new RExt("r1", "Hero", 30, "1", "s1", "Server 1", "", 100, 0));
        Map<String, String> asked = Host.request("/cwserver/notice/second").params;
        // Comparing entry sets with containsAll checks these pairs without failing on any other
        // parameters the request carries.
        assertTrue(asked.entrySet().containsAll(
                Map.of("roleID", "r1", "roleName", "Hero", "roleLevel", "30", "serverID", "s1", "userID", "10001").entrySet()));
        Host.until(() -> ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoticeDialog);
    }

    @Test
    public void thePolicyPagesOpenOnTheUrlsOfTheLoginData() {
        Player.loginTypes("6&9", false);
        Player.loginScreen(Player.game());
        // Each method reference is paired by index with the page path it must load; for example,
        // showUserTerms goes with "terms".
        Runnable[] calls = {CWUser.getInstance()::showUserTerms, CWUser.getInstance()::showPrivacyPolicy,
                CWUser.getInstance()::showRefundPolicy};
        String[] pages = {"terms", "privacy", "refund"};
        for (int i = 0; i < calls.length; i++) {
            calls[i].run();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof AgreementContentWebViewDialog);
            // The page's WebView is taken as the first child of the dialog's content frame.
            WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            // Only the path is fixed here; the start of the URL comes from the login data.
            assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/cwserver/page/" + pages[i]));
        }
    }

    @Test
    public void theCustomerServicePageOpensFromTheGameAndTheLoginScreen() {
        Player.loginTypes("6&9", false);
        GameActivity game = Player.game();
        // The same page must open from the SDK call and from the login screen's service button.
        // assertServicePage dismisses each dialog, so the second check needs a newly shown one.
        CWCustomService.getInstance().show();
        assertServicePage(game);
        Player.loginScreen(game).findViewById(R.id.serviceBtn).performClick();
        assertServicePage(game);
    }

    @Test
    public void theServicePageShowsTheErrorViewForItsOwnFailureUntilTheNextPage() {
        Player.loginTypes("6&9", false);
        GameActivity game = Player.game();
        CWCustomService.getInstance().show();
        Host.until(() -> ShadowDialog.getLatestDialog() instanceof WebViewDialog && ShadowDialog.getLatestDialog().isShowing());
        WebViewDialog dialog = (WebViewDialog) ShadowDialog.getLatestDialog();
        WebView page = dialog.findViewById(R.id.web_payment_wall);
        WebViewClient client = shadowOf(page).getWebViewClient();
        String error = game.getString(R.string.cw_web_load_error);
        WebResourceError failed = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_CONNECTION_REFUSED";
            }
        };
        // A failed request that is not for the main frame must not show the error view; only a
        // failure of the page itself does.
        client.onReceivedError(page, request(false), failed); // an image of the page
        assertFalse(Host.dialogText().contains(error));
        client.onReceivedError(page, request(true), failed);
        assertTrue(Host.dialogText().contains(error));
        // Loading another URL and the onPageStarted that follows it hide the error view again.
        String next = WSdk.getInstance().getSDKParams().getString("custom_service_url") + "?again";
        dialog.loadUrl(next);
        assertEquals(next, shadowOf(page).getLastLoadedUrl());
        client.onPageStarted(page, next, null);
        assertFalse(Host.dialogText().contains(error));
    }

    /** What the WebView asks for: the page itself (main frame) or one of its parts. */
    private static WebResourceRequest request(boolean mainFrame) {
        // Dynamic proxy: isForMainFrame returns the given flag, and any other method returns
        // custom_service_url as a Uri.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) ->
                        method.getName().equals("isForMainFrame") ? mainFrame
                                : Uri.parse(WSdk.getInstance().getSDKParams().getString("custom_service_url")));
    }

    private static void assertServicePage(GameActivity game) {
        Host.until(() -> ShadowDialog.getLatestDialog() instanceof WebViewDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = dialog.findViewById(R.id.web_payment_wall);
        // The dialog must load exactly the configured custom_service_url, with nothing appended.
        assertEquals(WSdk.getInstance().getSDKParams().getString("custom_service_url"), shadowOf(page).getLastLoadedUrl());
        dialog.dismiss();
    }
}
