/*
 * Puts an activity or window into sticky immersive full screen, hiding the status and navigation
 * bars; a null activity or window is ignored.
 */
package com.cw.sdk.util;

import android.app.Activity;
import android.view.View;
import android.view.Window;

public class ViewHelper {

    /**
     * 隐藏虚拟按键，全屏沉浸
     */
    public static void hideBottomUIMenu(Activity activity) {
        if (activity == null) {
            return;
        }
        hideBottomUIMenu(activity.getWindow());
    }

    public static void hideBottomUIMenu(Window window) {
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        // IMMERSIVE_STICKY lets a swipe show the bars briefly, after which they hide again without
        // this call being repeated.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
