// Replacement for com.google.s.i.JNIUtil (a native installer helper), which no registry serves:
// installs a downloaded APK, asking first for the install-unknown-apps permission when it is missing.
package com.google.s.i;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import java.io.File;

public final class JNIUtil {

    private JNIUtil() {
    }

    /**
     * Without the install permission (API 26 and above), opens its settings page for packageUri
     * ("package:<name>"); else opens the package installer on file through the FileProvider with
     * fileProviderAuthority. Either is started for result with requestCode.
     */
    public static void az(Activity activity, File file, int requestCode, String fileProviderAuthority,
                          String packageUri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !activity.getPackageManager().canRequestPackageInstalls()) {
            Intent settings = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse(packageUri));
            activity.startActivityForResult(settings, requestCode);
            return;
        }
        Uri uri = FileProvider.getUriForFile(activity, fileProviderAuthority, file);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(install, requestCode);
    }
}
