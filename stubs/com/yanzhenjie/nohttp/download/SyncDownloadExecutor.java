// Replacement for NoHttp (com.yanzhenjie.nohttp), which no registry serves: downloads a file over HTTP
// on the calling thread, and makes every DownloadListener call on that thread.
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.Headers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class SyncDownloadExecutor {

    public static final SyncDownloadExecutor INSTANCE = new SyncDownloadExecutor();

    private static final int TIMEOUT_MS = 30000;
    private static final long REPORT_INTERVAL_NS = 500000000L;

    private SyncDownloadExecutor() {
    }

    /**
     * Downloads request.url into fileFolder/fileName, then calls onFinish with its path,
     * or onDownloadError with what went wrong (an HTTP status of 400 and above is an IOException).
     */
    public void execute(int what, DownloadRequest request, DownloadListener listener) {
        String path;
        try {
            path = download(what, request, listener);
        } catch (Exception e) {
            listener.onDownloadError(what, e);
            return;
        }
        listener.onFinish(what, path);
    }

    private String download(int what, DownloadRequest request, DownloadListener listener) throws IOException {
        File folder = new File(request.fileFolder);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create folder " + folder);
        }
        File target = new File(folder, request.fileName);
        if (target.exists()) {
            if (!request.isDeleteOld) {
                return target.getAbsolutePath();
            }
            if (!target.delete()) {
                throw new IOException("Cannot delete old file " + target);
            }
        }
        // The bytes go to a side file first; with isRange a side file left by an earlier try is resumed.
        File part = new File(folder, request.fileName + ".part");
        long rangeSize = request.isRange && part.isFile() ? part.length() : 0;

        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setRequestMethod(request.method.name());
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (rangeSize > 0) {
                connection.setRequestProperty("Range", "bytes=" + rangeSize + "-");
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                if (code == 416) {
                    part.delete();
                }
                throw new IOException("HTTP " + code + " for " + request.url);
            }
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                rangeSize = 0;
            }
            long length = connection.getContentLengthLong();
            long allCount = length < 0 ? 0 : rangeSize + length;
            listener.onStart(what, rangeSize > 0, rangeSize, new Headers(connection.getHeaderFields()), allCount);

            long fileCount = rangeSize;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part, rangeSize > 0);
            try {
                byte[] buffer = new byte[8192];
                long started = System.nanoTime();
                long lastReport = started;
                int lastProgress = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    fileCount += read;
                    long now = System.nanoTime();
                    int progress = allCount > 0 ? (int) Math.min(100, fileCount * 100 / allCount) : 0;
                    if (progress != lastProgress || now - lastReport >= REPORT_INTERVAL_NS) {
                        long elapsed = now - started;
                        long speed = elapsed > 0 ? (fileCount - rangeSize) * 1000000000L / elapsed : 0;
                        listener.onProgress(what, progress, fileCount, speed);
                        lastProgress = progress;
                        lastReport = now;
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (allCount > 0 && fileCount < allCount) {
                throw new IOException("Connection closed after " + fileCount + " of " + allCount + " bytes");
            }
        } finally {
            connection.disconnect();
        }
        if (!part.renameTo(target)) {
            throw new IOException("Cannot rename " + part + " to " + target);
        }
        return target.getAbsolutePath();
    }
}
