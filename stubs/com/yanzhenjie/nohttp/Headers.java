// Replacement for NoHttp (com.yanzhenjie.nohttp), which no registry serves: the response headers
// of a download, as handed to DownloadListener.onStart.
package com.yanzhenjie.nohttp;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Headers {

    private final Map<String, List<String>> values;

    public Headers(Map<String, List<String>> values) {
        this.values = values == null ? Collections.<String, List<String>>emptyMap() : values;
    }

    /** The first value of the header with this name (any case), or null. */
    public String getValue(String name) {
        for (Map.Entry<String, List<String>> entry : values.entrySet()) {
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name)
                    && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }
}
