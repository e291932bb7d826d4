/*
 * Two context helpers. getKeyHash hashes the app's first signing certificate with SHA-1 and
 * Base64-encodes it, returning an empty string when no signature is found or anything throws.
 * getStateListBgDrawable builds a background that shows one drawable while pressed and another
 * otherwise.
 */
package com.cw.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.cw.sdk.log.Log;

import java.security.MessageDigest;

public class ContextUtils {

    /**
     * 应用首个签名证书的 SHA-1，Base64 编码（Facebook KeyHash）
     */
    public static String getKeyHash(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            Signature[] signatures = null;
            // From API 28 the signing-certificate query is tried first; older devices, or a result
            // with no signers, fall back to the legacy GET_SIGNATURES query below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                if (info.signingInfo != null) {
                    signatures = info.signingInfo.getApkContentsSigners();
                }
            }
            if (signatures == null || signatures.length == 0) {
                PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                signatures = info.signatures;
            }
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(signatures[0].toByteArray());
            // NO_WRAP keeps the Base64 text on one line with no trailing newline.
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("CWSDK", "getKeyHash failed: " + e);
            return "";
        }
    }

    public static StateListDrawable getStateListBgDrawable(Context context, int normalRes, int pressedRes) {
        StateListDrawable drawable = new StateListDrawable();
        Drawable pressed = ContextCompat.getDrawable(context, pressedRes);
        Drawable normal = ContextCompat.getDrawable(context, normalRes);
        // The pressed entry must come before the empty state set, because a StateListDrawable
        // picks the first entry that matches and an empty set matches every state.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }
}
