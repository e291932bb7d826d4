// Replacement for NoHttp (com.yanzhenjie.nohttp), which no registry serves: the response headers
// of a download, as handed to DownloadListener.onStart (the SDK reads none of them).
package com.yanzhenjie.nohttp;

import java.util.List;
import java.util.Map;

public class Headers {

    private final Map<String, List<String>> values;

    public Headers(Map<String, List<String>> values) {
        this.values = values;
    }
}
