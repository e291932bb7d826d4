/*
 * Logs in with a first-notice answer of two pages, one linking an APK and one a server page, and
 * clicks each. The APK link shows a download toast and starts BackgroundDownloadService, which
 * downloads over a one-byte file already kept under the same name and then opens the
 * unknown-sources settings. The page link sends a VIEW intent, and when no activity can take that
 * intent the notice dialog stays open.
 */
package com.cw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import com.cw.sdk.example.GameActivity;
import com.cw.sdk.ui.LoginResult;
import com.cw.sdk.update.service.BackgroundDownloadService;
import com.cw.sdk.update.utils.FileManager;
import com.cw.sdk.view.notice.NoticeDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NoticeApkTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    @Test
    public void aNoticeLinkingAnApkDownloadsItInTheBackgroundAndAnotherLinkOpensTheBrowser() throws Exception {
        // ${server} in the links becomes the server's address, as the browser check below shows.
        StandInServer.answer("/cwserver/notice/first", "{\"state\":\"1\",\"data\":["
                + "{\"imgUrl\":\"${server}/files/notice.png\",\"forwardUrl\":\"${server}/files/update.apk\"},"
                + "{\"imgUrl\":\"${server}/files/notice.png\",\"forwardUrl\":\"${server}/cwserver/page/event\"}]}");
        Host.playStore();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Passing a login result straight to WSdk is enough to ask the server for the first
        // notice.
        WSdk.getInstance().onLoginResult(new LoginResult(6, "Ann", "Ann", "ann@cw.example").toString());
        Host.until(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        Dialog notice = ShadowDialog.getLatestDialog();
        ViewGroup pages = notice.findViewById(R.id.pager_notice);

        // Cleared so that the next started service is the one the click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        pages.getChildAt(0).findViewById(R.id.image_notice_content).performClick();
        assertEquals(game.getString(R.string.cw_download_apk), ShadowToast.getTextOfLatestToast());
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BackgroundDownloadService.class.getName(), download.getComponent().getClassName());
        // The download is kept as notice.apk in the download directory, not as update.apk.
        File apk = new File(FileManager.Companion.downloadDir(game), "notice.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[] {1}); // an earlier notice's package
        BackgroundDownloadService service = Robolectric.buildService(BackgroundDownloadService.class, download)
                .create().startCommand(0, 1).get();
        Intent[] ask = new Intent[1];
        Host.until(() -> {
            // Each poll moves the main looper 200 ms on so that work the service posts gets run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return (ask[0] = shadowOf(service).getNextStartedActivity()) != null;
        });
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask[0].getAction());
        // The earlier one-byte file has been replaced: its length now equals that of the served
        // update.apk.
        assertEquals(Files.size(Paths.get("stubs/server/files/update.apk")),
                apk.length());

        // text_next moves the pager to the second page.
        notice.findViewById(R.id.text_next).performClick();
        pages.getChildAt(1).findViewById(R.id.image_notice_content).performClick();
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(UpdateDialogTest.address() + "/cwserver/page/event", browser.getDataString());

        // no app on the device opens the link: the notice stays
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checks on, no activity resolves the VIEW intent, and the click leaves the
        // notice open.
        pages.getChildAt(1).findViewById(R.id.image_notice_content).performClick();
        assertTrue(notice.isShowing());
    }
}
