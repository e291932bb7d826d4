// Replacement for NoHttp (com.yanzhenjie.nohttp), which no registry serves: what a download reports.
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.Headers;

public interface DownloadListener {

    /** The download failed; exception is never null. */
    void onDownloadError(int what, Exception exception);

    /**
     * The server answered. responseHeaders is never null; rangeSize is the number of bytes already
     * on disk (isResume when above 0); allCount is the whole file's size, 0 when unknown.
     */
    void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

    /** progress in percent (0-100), fileCount the bytes downloaded so far, speed in bytes per second. */
    void onProgress(int what, int progress, long fileCount, long speed);

    /** The file is complete at filePath. */
    void onFinish(int what, String filePath);

    void onCancel(int what);
}
