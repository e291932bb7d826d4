/*
 * Runs one HTTP GET file download on a background thread with NoHttp's synchronous executor and
 * passes its events to the listener on the UI thread. The start callback stores the total length
 * so that later progress reports can carry it. cancel and recycle set mIsCancel, and recycle also
 * drops the listener, so any later events reach no one.
 */
package com.cw.sdk.update.net

import com.cw.sdk.log.Log
import com.yanzhenjie.nohttp.Headers
import com.yanzhenjie.nohttp.RequestMethod
import com.yanzhenjie.nohttp.download.DownloadListener
import com.yanzhenjie.nohttp.download.DownloadRequest
import com.yanzhenjie.nohttp.download.SyncDownloadExecutor
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File

class DefaultUpdate(private var mUpdateListener: AbstractUpdate.OnUpdateListener?): AbstractUpdate() {

    override fun cancel() {
        mIsCancel = true
        Log.e("CWSDK", "下载取消")
    }

    private var mIsCancel = false

    override fun recycle() {
        mIsCancel = true
        mUpdateListener = null
        Log.e("CWSDK", "finish回收资源")
    }

    /**
     * @param url 下载连接
     * @param savePath 储存下载文件的目录
     * @param fileName 下载文件名
     */
    @Synchronized
    override fun download(url: String, savePath: String, fileName: String) {
        // The download runs inside this background task, so download returns as soon as the task
        // is queued.
        doAsync {
            // 创建下载请求
            val request = DownloadRequest(url, RequestMethod.GET, savePath, fileName, true, true)
            // Stays 0 until onStart stores the server-reported total, which onProgress then passes
            // on as fileLength.
            var fileLength = 0L

            // 使用SyncDownloadExecutor同步下载
            SyncDownloadExecutor.INSTANCE.execute(0, request,object :DownloadListener{
                override fun onFinish(what: Int, filePath: String?) {
                    uiThread {
                        mUpdateListener?.onUpdateComplete(url, savePath, fileName)
                    }
                }

                override fun onDownloadError(what: Int, exception: Exception?) {
                    uiThread {
                        // what is always the 0 given to execute, so the failure code is whatever
                        // Code maps 0 to.
                        mUpdateListener?.onUpdateFail(url,Code.mapIntValue(what),"下载失败")
                        Log.d("CWSDK", "update fail, url=$url, code=$what")
                    }
                }

                override fun onCancel(what: Int) {
                    // Runs on the download thread rather than the UI thread, and removes the
                    // partial file at savePath/fileName.
                    deleteFile(savePath, fileName)
                }

                override fun onProgress(what: Int, progress: Int, fileCount: Long, speed: Long) {
                    uiThread {
                        mUpdateListener?.onUpdating(url, savePath, fileName, fileCount, fileLength, progress)
                    }
                }

                override fun onStart(
                    what: Int,
                    isResume: Boolean,
                    rangeSize: Long,
                    responseHeaders: Headers,
                    allCount: Long
                ) {
                    fileLength = allCount
                    uiThread {
                        mUpdateListener?.onUpdateStart(url, savePath, fileName, allCount)
                    }
                }

            })
        }
    }

    /**
     * 下载取消，删除不完整的安装包
     */
    internal fun deleteFile(savePath: String, fileName: String) {
        // Joins the directory and the name with a slash, the same pair handed to DownloadRequest,
        // so it targets the file being written.
        val file = File(savePath + "/" + fileName)

        if (file.isFile && file.exists()) {//文件存在
            if (file.delete()){
                Log.e("CWSDK", "下载取消，删除不完整的安装包")
            }else{
                Log.e("CWSDK", "更新版删除失败")
            }
        }
    }
}
