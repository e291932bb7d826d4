// Stand-in for Adyen's checkout SDK HTTP helper (com.adyen.core.utils.AsyncHttpClient).
// It really POSTs: on a background thread, the body sent as given (form-encoded), the
// answer handed to the callback on the main thread (onFailure for an IO error or a non-2xx).
package com.adyen.core.utils;

import android.os.Handler;
import android.os.Looper;

import com.adyen.core.interfaces.HttpResponseCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class AsyncHttpClient {

    public static void post(final String url, final Map<String, String> headers, final String data,
                            final HttpResponseCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                if (headers != null) {
                    for (Map.Entry<String, String> h : headers.entrySet()) {
                        conn.setRequestProperty(h.getKey(), h.getValue());
                    }
                }
                try (OutputStream out = conn.getOutputStream()) {
                    out.write((data == null ? "" : data).getBytes(StandardCharsets.UTF_8));
                }
                int code = conn.getResponseCode();
                if (code < 200 || code >= 300) {
                    throw new IOException("HTTP " + code + " from " + url);
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
                }
                final byte[] bytes = body.toByteArray();
                main.post(() -> callback.onSuccess(bytes));
            } catch (final Exception e) {
                main.post(() -> callback.onFailure(e));
            } finally {
                if (conn != null) conn.disconnect();
            }
        }, "adyen-http").start();
    }
}
