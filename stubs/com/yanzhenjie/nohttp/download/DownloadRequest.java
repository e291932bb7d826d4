// Replacement for NoHttp (com.yanzhenjie.nohttp), which no registry serves: what to download and where to.
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.RequestMethod;

public class DownloadRequest {

    final String url;
    final RequestMethod method;
    final String fileFolder;
    final String fileName;
    final boolean isRange;
    final boolean isDeleteOld;

    /**
     * @param isRange     resume from a partly downloaded file when the server allows it
     * @param isDeleteOld delete an existing file of that name first; otherwise an existing file counts as done
     */
    public DownloadRequest(String url, RequestMethod method, String fileFolder, String fileName,
                           boolean isRange, boolean isDeleteOld) {
        this.url = url;
        this.method = method == null ? RequestMethod.GET : method;
        this.fileFolder = fileFolder;
        this.fileName = fileName;
        this.isRange = isRange;
        this.isDeleteOld = isDeleteOld;
    }
}
