package com.cw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cw.sdk.example.GameActivity;
import com.cw.sdk.ui.PermissionActivity;
import com.cw.sdk.update.UpActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.util.Arrays;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {
    /**
     * Used as playUrl; the first confirm is expected to open exactly this URL in a VIEW intent.
     */
    static final String PLAY_URL = "https://play.google.com/store/apps/details?id=com.cw.sdk";
    static final String APK = "${server}/files/update.apk";

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    /** The version check's data: this package or another, a store page or "", an APK URL, two remarks. */
    static String version(String packageName, String playUrl, String apkUrl) {
        // There are two remarks with different image URLs (the second ends in ?2), so the
        // background list must keep both entries in order.
        return "{\"apkPackageName\":\"" + packageName + "\",\"isForce\":false,\"playUrl\":\"" + playUrl
                + "\",\"apkUrl\":\"" + apkUrl + "\",\"remarkList\":[{\"msg\":\"New levels\",\"imgUrl\":\"${server}/files/notice.png\"},"
                + "{\"msg\":\"Fixes\",\"imgUrl\":\"${server}/files/notice.png?2\"}]}";
    }

    /** Opens the launcher with an IP check that asks for the version check, answered with this data. */
    static PermissionActivity updateDialog(String version) {
        // isEnterGame false keeps the gate from starting the game, so it goes on to the version
        // check.
        StandInServer.answer("/cwserver/app/checkIp", "{\"state\":1,\"data\":{\"isEnterGame\":false}}");
        StandInServer.answer("/cwserver/app/checkVersion", "{\"state\":1,\"data\":" + version + "}");
        PermissionActivity gate = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        Host.until(() -> Host.dialogText().contains(gate.getString(R.string.cw_update_msg)));
        return gate;
    }

    /** The stand-in server's address, what ${server} stands for. */
    static String address() {
        // Only the authority of auth_url is kept, and the scheme is fixed as http.
        return "http://" + URI.create(WSdk.getInstance().getSDKParams().getString("auth_url")).getAuthority();
    }

    static void press(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        Host.until(() -> true);
    }

    @Test
    public void confirmGoesToTheStoreThenWarnsThenOpensTheUpdateScreen() {
        PermissionActivity gate = updateDialog(version("com.cw.sdk", PLAY_URL, APK));
        // The first confirm opens the store page and shows the first warning.
        press(R.id.btn_pos);
        Intent store = shadowOf(gate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(PLAY_URL, store.getDataString());
        assertTrue(Host.dialogText().contains(gate.getString(R.string.cw_update_first_msg)));
        // The second confirm only shows the second warning; the following assert checks that
        // nothing was started.
        press(R.id.btn_pos);
        assertTrue(Host.dialogText().contains(gate.getString(R.string.cw_update_second_msg)));
        assertNull(shadowOf(gate).getNextStartedActivity());
        // The third confirm starts UpActivity for a result with request code 1.
        press(R.id.btn_pos);
        ShadowActivity.IntentForResult screen = shadowOf(gate).getNextStartedActivityForResult();
        assertEquals(1, screen.requestCode);
        assertEquals(UpActivity.class.getName(), screen.intent.getComponent().getClassName());
        String server = address();
        assertEquals(server + "/files/update.apk", screen.intent.getStringExtra("key_apk_url"));
        // Only the first remark's msg goes into key_update_info, while both image URLs go into
        // key_background_list.
        assertEquals("New levels", screen.intent.getStringExtra("key_update_info"));
        assertEquals(Arrays.asList(server + "/files/notice.png", server + "/files/notice.png?2"),
                screen.intent.getStringArrayListExtra("key_background_list"));
    }

    @Test
    public void cancelStartsTheGame() {
        PermissionActivity gate = updateDialog(version("com.cw.sdk", PLAY_URL, APK));
        // The negative button skips the update and starts the game at once.
        press(R.id.btn_nav);
        assertEquals(GameActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anApkUrlNotEndingInApkOpensInTheBrowser() {
        // An empty playUrl and an apkUrl without the .apk ending lead to the browser instead of
        // the update screen.
        PermissionActivity gate = updateDialog(version("com.cw.sdk", "", "https://cw.example/update"));
        press(R.id.btn_pos);
        Intent browser = shadowOf(gate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://cw.example/update", browser.getDataString());
    }

    @Test
    public void anotherPackageThatIsNotInstalledGetsTheUpdateDialog() {
        // The dialog still shows for a package that is not installed, and nothing is started
        // before a button is pressed.
        PermissionActivity gate = updateDialog(version("com.cw.other", "", APK));
        assertNull(shadowOf(gate).getNextStartedActivity());
    }

    @Test
    public void noPackageNameGetsTheUpdateDialogThenTheScreenWithoutRemarks() {
        // Neither apkPackageName nor remarkList is given; the dialog must still show, and
        // confirming must still reach UpActivity.
        PermissionActivity gate = updateDialog("{\"isForce\":false,\"playUrl\":\"\",\"apkUrl\":\"" + APK + "\"}");
        assertNull(shadowOf(gate).getNextStartedActivity());
        press(R.id.btn_pos);
        Intent screen = shadowOf(gate).getNextStartedActivityForResult().intent;
        assertEquals(UpActivity.class.getName(), screen.getComponent().getClassName());
    }
}
