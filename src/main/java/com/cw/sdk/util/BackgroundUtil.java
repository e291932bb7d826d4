/*
 * Sets a view's background from a drawable resource resolved through ContextCompat; a null context
 * or view makes the call do nothing.
 */
package com.cw.sdk.util;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

public class BackgroundUtil {

    public static void setBackground(Context context, View view, int drawableRes) {
        if (context == null || view == null) {
            return;
        }
        view.setBackground(ContextCompat.getDrawable(context, drawableRes));
    }
}
