/*
 * Persists small string values under a name, picking the store by Android version: from API 29 (Q)
 * they go to shared preferences through SharedPreferencesUtils, and below that to a ".cw" file on
 * external storage. save and read share the "config_dir_" key prefix and a directory named by the
 * SDK's "config_dir" parameter. saveID and readID share the "id_" prefix and a fixed "SystemCw"
 * directory. save and read take the context or SDK params from the WSdk singleton, so it must be
 * set up before they are called.
 */
package com.cw.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.cw.sdk.WSdk;
import com.cw.sdk.util.SharedPreferencesUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

public class FileUtils {

    /**
     * Returns what save stored under the same name, or "" when nothing was stored; on API 29+ the
     * preference default "" covers a missing key.
     */
    public static String read(String fileName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return Objects.requireNonNull(SharedPreferencesUtils.getParam(WSdk.getInstance().getContext(), "config_dir_"+fileName, "")).toString();
        }

        //文件配置在外存sdcard上
        String path = Environment.getExternalStorageDirectory().getPath() + "/" + WSdk.getInstance().getSDKParams().getString("config_dir").trim();
        // This is the same path save writes to: a config_dir of " cfg " and a name of "a" give
        // <external root>/cfg/a.cw, because the parameter is trimmed.
        File f = new File(path+"/"+fileName+".cw");
        if (!f.exists()) {
            return "";
        }
        FileInputStream fileInputStream = null;
        BufferedReader buf = null;
        String result = "";
        try {
            fileInputStream = new FileInputStream(f);
            StringBuilder sb = new StringBuilder();
            buf = new BufferedReader(new InputStreamReader(fileInputStream));
            String content = null;
            // readLine strips line terminators and nothing adds them back, so a saved "a\nb" is
            // returned as "ab".
            while ((content = buf.readLine()) != null) {
                sb.append(content);
            }
            // result is set only after the whole file has been read, so any read failure returns
            // "" rather than a partial value.
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (buf != null) {
                try {
                    // Closing the reader also closes the underlying FileInputStream.
                    buf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Stores data where read will look for it; on the external-storage path it returns silently
     * when the medium is not mounted.
     */
    public static void save(String data,String fileName) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            SharedPreferencesUtils.setParam(WSdk.getInstance().getContext(), "config_dir_"+fileName, data);

        }else{
            //文件配置在外存sdcard上
            String sdStatus = Environment.getExternalStorageState();
            if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                return;
            }
            OutputStreamWriter writer = null;
            String path = Environment.getExternalStorageDirectory().getPath() + "/" + WSdk.getInstance().getSDKParams().getString("config_dir").trim();
            File fPath = new File(path);
            if (!fPath.exists()) {
                // mkdir creates only the last path level. Its failure is thrown outside the try
                // block, so this RuntimeException reaches the caller.
                boolean mkDir = fPath.mkdir();
                if (!mkDir) {
                    throw new RuntimeException("mk dir failed!");
                }
            }
            File f = new File(path+"/"+fileName+".cw");
            try {
                if (!f.exists()) {
                    // This RuntimeException is inside the try, so the catch below prints it and
                    // nothing is written.
                    boolean newFile = f.createNewFile();
                    if (!newFile) {
                        throw new RuntimeException("createNewFile failed!");
                    }
                    writer = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8);
                    writer.write(data);
                    writer.close();
                } else {
                    // Opening with append set to false truncates the file, so both branches
                    // replace the whole content rather than adding to it.
                    writer = new OutputStreamWriter(new FileOutputStream(f, false), StandardCharsets.UTF_8);
                    writer.write(data);
                    writer.flush();
                    writer.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the writer again in case an exception left it open after it was created.
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Works like save, but is keyed with "id_" and written to the fixed SystemCw directory; on API
     * 23 to 28 it returns without writing when WRITE_EXTERNAL_STORAGE is not granted.
     */
    public static void saveID(Context context, String data, String fileName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            SharedPreferencesUtils.setParam(context, "id_"+fileName, data);

        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (WSdk.getInstance().getApplication().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            //文件配置在外存sdcard上
            String sdStatus = Environment.getExternalStorageState();
            if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                return;
            }
            OutputStreamWriter writer = null;
            String path = Environment.getExternalStorageDirectory().getPath() + "/SystemCw";
            File fPath = new File(path);
            if (!fPath.exists()) {
                // As in save, a failed mkdir propagates to the caller, while write errors below
                // are only printed.
                boolean mkDir = fPath.mkdir();
                if (!mkDir) {
                    throw new RuntimeException("mk dir failed!");
                }
            }
            File f = new File(path + "/" + fileName + ".cw");
            try {
                if (!f.exists()) {
                    boolean newFile = f.createNewFile();
                    if (!newFile) {
                        throw new RuntimeException("createNewFile failed!");
                    }
                    writer = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8);
                    writer.write(data);
                    writer.close();
                } else {
                    writer = new OutputStreamWriter(new FileOutputStream(f, false), StandardCharsets.UTF_8);
                    writer.write(data);
                    writer.flush();
                    writer.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reads what saveID stored. Returns "" when the file is missing, when READ_EXTERNAL_STORAGE is
     * not granted on API 23 to 28, or when reading fails, and joins lines without separators as
     * read does.
     */
    public static String readID(Context context, String fileName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return Objects.requireNonNull(SharedPreferencesUtils.getParam(context, "id_"+fileName, "")).toString();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (WSdk.getInstance().getApplication().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
        }
        //文件配置在外存sdcard上
        String path = Environment.getExternalStorageDirectory().getPath() + "/SystemCw";
        File f = new File(path + "/" + fileName + ".cw");
        if (!f.exists()) {
            return "";
        }
        FileInputStream fileInputStream = null;
        BufferedReader buf = null;
        String result = "";
        try {
            fileInputStream = new FileInputStream(f);
            StringBuilder sb = new StringBuilder();
            buf = new BufferedReader(new InputStreamReader(fileInputStream));
            String content = null;
            while ((content = buf.readLine()) != null) {
                sb.append(content);
            }
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
