/*
 * Stores and reads single values in the private preferences file "cw_sdk", choosing the typed
 * SharedPreferences call from the runtime type of the value, or of the default when reading. A
 * value written by setParam is read back by passing getParam a default of the same type.
 */
package com.cw.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cw.sdk.log.Log;

public class SharedPreferencesUtils {
    private static final String FILE_NAME = "cw_sdk";

    public static void setParam(Context context, String key, Object object) {
        if (context == null || key == null) {
            Log.e("CWSDK", "setParam failed, context or key is null, key=" + key);
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        // Integer, Boolean, Float and Long keep their types; null removes the key, and any other
        // object, such as a Double, is stored as its toString text.
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object == null) {
            editor.remove(key);
        } else {
            editor.putString(key, object.toString());
        }
        // apply saves to disk in the background and reports no failure to the caller.
        editor.apply();
    }

    public static Object getParam(Context context, String key, Object defaultObject) {
        if (context == null || key == null) {
            Log.e("CWSDK", "getParam failed, context or key is null, key=" + key);
            return defaultObject;
        }
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        try {
            if (defaultObject instanceof Integer) {
                return sp.getInt(key, (Integer) defaultObject);
            } else if (defaultObject instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultObject);
            } else if (defaultObject instanceof Float) {
                return sp.getFloat(key, (Float) defaultObject);
            } else if (defaultObject instanceof Long) {
                return sp.getLong(key, (Long) defaultObject);
            } else {
                // Any other default, such as a Double 1.5, reads a String with default "1.5", so
                // the result is a String rather than the default's type; a null default gives null
                // for a missing key.
                return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
            }
        } catch (ClassCastException e) {
            // 存储的类型与默认值类型不一致
            Log.e("CWSDK", "getParam type mismatch, key=" + key);
            return defaultObject;
        }
    }
}
