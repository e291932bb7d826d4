/*
 * Drives the update screen under Robolectric, with Host's server started once before all tests of
 * the class. Each test reaches UpActivity through screen(), which opens the update dialog, presses
 * its positive button and launches the intent the dialog started for result. The main test follows
 * the APK from download to the unknown-sources permission request, then to an install intent
 * served through the app's content provider. It then checks that a second visit reuses the
 * downloaded file without a new request. The other tests cover a failed download and a screen
 * opened with no URL.
 */
package com.cw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cw.sdk.ui.PermissionActivity;
import com.cw.sdk.update.UpActivity;
import com.cw.sdk.update.utils.FileManager;
import com.youth.banner.Banner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateScreenTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    /** The update screen as the update dialog starts it (no store page, so at the first confirm). */
    private static UpActivity screen(String apkUrl) {
        PermissionActivity gate = UpdateDialogTest.updateDialog(UpdateDialogTest.version("com.cw.sdk", "", apkUrl));
        UpdateDialogTest.press(R.id.btn_pos);
        // The gate starts UpActivity for result; building the activity from that intent stands in
        // for the system launching it, and setup() takes it through create, start and resume.
        Intent intent = shadowOf(gate).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(UpActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        // The cast is unchecked, so id must name a TextView on the activity's current layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, its clock going on, until the activity starts one for result. */
    private static Intent nextStarted(Activity activity) {
        // A one-element array lets the lambda store the found intent, since a lambda can only
        // capture effectively final locals.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        Host.until(() -> {
            // Each poll moves the main looper's clock on by 200 ms and runs whatever fell due, so
            // delayed posts and callbacks reach the screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null;
        });
        return started[0].intent;
    }

    @Test
    public void theApkDownloadsThenInstallsOnceThePermissionIsGiven() throws Exception {
        UpActivity screen = screen(UpdateDialogTest.APK);
        assertEquals(2, ((Banner) screen.findViewById(R.id.banner_update_bg)).getChildCount());
        Host.request("/files/notice.png"); // the loader fetched the remark images
        assertEquals("New levels", text(screen, R.id.text_update_info));

        // Waits until the screen asks for the unknown-sources permission; the assertions below
        // check the finished download state at that moment.
        Intent ask = nextStarted(screen);
        assertEquals(screen.getString(R.string.update_downloaded), text(screen, R.id.text_download_tip));
        assertEquals(screen.getString(R.string.update_download_size) + "0K/0K", text(screen, R.id.text_download_size));
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.pb_update)).getProgress());
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.getAction());
        assertEquals("package:com.cw.sdk", ask.getDataString());

        // The install permission is granted before RESULT_OK is delivered, so when the result
        // arrives the screen can go on and start the install intent.
        shadowOf(screen.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, null);
        Intent install = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.cw.sdk.provider.UpdateProvider", install.getData().getAuthority());
        // Reads the file back through the content URI to show the provider serves exactly the
        // bytes of the APK on the server.
        try (InputStream apk = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install.getData())) {
            assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/server/files/update.apk")), apk.readAllBytes()));
        }
        // The APK stays in the download directory, which the second visit below relies on.
        assertTrue(new File(FileManager.Companion.downloadDir(screen), "update.apk").isFile());

        // the update screen once more: the APK already downloaded installs at once
        UpActivity again = screen(UpdateDialogTest.APK);
        // Permission is still granted in the shadow package manager, so the new screen starts the
        // install with the same content URI right after setup.
        assertEquals(install.getData(), shadowOf(again).getNextStartedActivityForResult().intent.getData());
        // One request in total: the second visit did not fetch the APK again.
        assertEquals(1, StandInServer.requests("/files/update.apk").size());
    }

    @Test
    public void aFailedDownloadIsShown() {
        UpActivity screen = screen("${server}/files/missing.apk");
        // Polls the tip instead of asserting once, because the failure is reported asynchronously
        // after the request for the absent file fails.
        Host.until(() -> text(screen, R.id.text_download_tip).equals(screen.getString(R.string.update_download_fail)));
    }

    @Test
    public void noUrlClosesTheScreenWithResultThree() {
        // Built without an intent, so the screen has no APK URL and finishes during setup with
        // result code 3.
        UpActivity screen = Robolectric.buildActivity(UpActivity.class).setup().get();
        assertEquals(3, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
