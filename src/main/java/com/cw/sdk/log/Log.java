/*
 * Wraps android.util.Log so that debug output appears only after init found the app debuggable,
 * while errors print regardless.
 */
package com.cw.sdk.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * SDK 日志：调试包才输出 debug 日志
 */
public class Log {
    private static boolean debug = false;

    public static void init(Context context) {
        // FLAG_DEBUGGABLE reflects the manifest's debuggable setting, so non-debuggable builds
        // print no debug lines.
        debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void destroy() {
        // Turns debug output off until the next init.
        debug = false;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
