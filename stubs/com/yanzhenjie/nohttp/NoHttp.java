// Replacement for NoHttp (com.yanzhenjie.nohttp), which no registry serves: the entry point.
// Downloads are made with HttpURLConnection (see download.SyncDownloadExecutor), so there is nothing to set up.
package com.yanzhenjie.nohttp;

import android.content.Context;

public final class NoHttp {

    private NoHttp() {
    }

    public static void initialize(Context context) {
        // Nothing to prepare: each download opens its own connection.
    }
}
