/*
 * Supplies device facts to the SDK. getCWDeviceID returns an ID cached both in a static field and
 * in the cw_device_id file. It tries memory first, then the file, and only if both fail builds a
 * new ID from the Android ID plus a random UUID and saves it. The other getters wrap platform
 * calls and return an empty string or 0 on any exception. The one exception is getGoogleAdId,
 * which lets its exception through.
 */
package com.cw.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cw.sdk.log.Log;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

public class DevUtils {
    private static final String DEVICE_ID_FILE = "cw_device_id";
    private static final int DEVICE_ID_LENGTH = 32;

    private static String cwDeviceID;

    /**
     * SDK 自有设备ID：32位MD5，首次生成后保存，之后读取
     */
    public static synchronized String getCWDeviceID(Context context) {
        if (!TextUtils.isEmpty(cwDeviceID)) {
            return cwDeviceID;
        }
        String id = "";
        try {
            id = FileUtils.readID(context, DEVICE_ID_FILE);
        } catch (Exception e) {
            Log.e("CWSDK", "read device id failed: " + e);
        }
        // A read failure, null or any length other than 32 counts as no saved ID. For example, a
        // 31-character leftover is replaced.
        if (id == null || id.length() != DEVICE_ID_LENGTH) {
            // The random UUID keeps IDs apart even when getAndroidId returns an empty string.
            id = Md5Utils.md5(getAndroidId(context) + UUID.randomUUID().toString());
            try {
                // If saving fails, the ID still holds for this process, but a new one is generated
                // after a restart.
                FileUtils.saveID(context, id, DEVICE_ID_FILE);
            } catch (Exception e) {
                Log.e("CWSDK", "save device id failed: " + e);
            }
        }
        cwDeviceID = id;
        Log.d("CWSDK", "cwDeviceID=" + id);
        return id;
    }

    /**
     * Throws whatever AdvertisingIdClient throws. That call blocks and must not be made on the
     * main thread.
     */
    public static String getGoogleAdId(Context context) throws Exception {
        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }

    public static String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId == null ? "" : androidId;
        } catch (Exception e) {
            Log.e("CWSDK", "getAndroidId failed: " + e);
            return "";
        }
    }

    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e("CWSDK", "getVerName failed: " + e);
            return "";
        }
    }

    public static int getVerCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // getLongVersionCode exists from API 28. The int cast keeps only its low 32 bits,
                // which are the versionCode part.
                return (int) info.getLongVersionCode();
            }
            return info.versionCode;
        } catch (Exception e) {
            Log.e("CWSDK", "getVerCode failed: " + e);
            return 0;
        }
    }

    public static String getOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            String name = tm.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            Log.e("CWSDK", "getOperator failed: " + e);
            return "";
        }
    }
}
