/*
 * Loads a properties file from the app assets as UTF-8 into a plain string map, with keys and
 * values trimmed.
 */
package com.cw.sdk;

import android.content.Context;

import com.cw.sdk.log.Log;

import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

class WTool {
    static Map<String, String> getAssetPropConfig(Context context, String file) {
        try (InputStreamReader reader = new InputStreamReader(context.getAssets().open(file), "UTF-8")) {
            Properties pro = new Properties();
            pro.load(reader);
            Map<String, String> data = new HashMap<String, String>();
            for (Map.Entry<Object, Object> entry : pro.entrySet()) {
                String key = entry.getKey().toString().trim();
                String value = entry.getValue().toString().trim();
                // When trimming makes two keys equal, the one that comes first in the Properties
                // iteration order is kept.
                if (!data.containsKey(key)){
                    data.put(key, value);
                }
            }
            return data;

        } catch (Exception e) {
            // Any failure, not only a missing file, is logged as not found and returns null, so
            // callers must handle null.
            Log.d("CWSDK", file + " is not found");
        }
        return null;
    }
}
