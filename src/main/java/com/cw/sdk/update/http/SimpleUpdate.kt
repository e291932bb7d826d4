/*
 * Runs one file download with NoHttp on a background thread through Anko doAsync and relays its
 * start, progress, finish and error events to the listener on the UI thread. SyncDownloadExecutor
 * runs the download synchronously on that background thread. A cancel event removes the partial
 * file, and recycle drops the listener so later events reach nobody.
 */
package com.cw.sdk.update.http

import com.cw.sdk.log.Log
import com.cw.sdk.update.net.Code
import com.yanzhenjie.nohttp.Headers
import com.yanzhenjie.nohttp.RequestMethod
import com.yanzhenjie.nohttp.download.DownloadListener
import com.yanzhenjie.nohttp.download.DownloadRequest
import com.yanzhenjie.nohttp.download.SyncDownloadExecutor
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

internal class SimpleUpdate(private var mUpdateListener: BaseUpdate.OnUpdateListener?) : BaseUpdate() {

    private val TAG = this.javaClass.name

    private var mIsCancel = false

    private fun createOkHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * 开始下载
     * url  下载请求的网址
     * savePath 保存文件的文件夹路径
     * fileName 保存的文件名
     */
    @Synchronized
    override fun download(url: String, savePath: String, fileName: String) {
        // @Synchronized only covers scheduling this block; the download itself runs after download
        // has already returned.
        doAsync {
            // The two true flags are NoHttp's range (resume) and delete-old-file options.
            val request = DownloadRequest(url, RequestMethod.GET, savePath, fileName, true, true)

            // 0 is the what id passed back to every listener callback below.
            SyncDownloadExecutor.INSTANCE.execute(0, request, object : DownloadListener {
                override fun onDownloadError(what: Int, exception: Exception) {
                    uiThread {
                        // The executor's what value is mapped to a Code, while the message is
                        // always the generic failure text.
                        mUpdateListener?.onUpdateFail(url, Code.mapIntValue(what), "下载失败")
                        Log.d(TAG, "update fail, url=$url, code=$what")
                    }
                }

                override fun onStart(what: Int, isResume: Boolean, rangeSize: Long, responseHeaders: Headers?, allCount: Long) {
                    uiThread { mUpdateListener?.onUpdateStart(url, savePath, fileName, allCount) }
                }

                override fun onProgress(what: Int, progress: Int, fileCount: Long, speed: Long) {
                    uiThread { mUpdateListener?.onUpdating(url, savePath, fileName, fileCount, speed, progress) }
                }  // 进度，文件大小，下载速度。

                override fun onFinish(what: Int, filePath: String?) {
                    uiThread { mUpdateListener?.onUpdateComplete(url, savePath, fileName) }
                }

                override fun onCancel(what: Int) {
                    // Runs on the download thread, not the UI thread, and does not notify the
                    // listener.
                    deleteFile(savePath, fileName)
                }
            })
        }
    }

    //已经下载了一部分删除
    private fun deleteFile(savePath: String, fileName: String) {
        val file = File("$savePath/$fileName")
        // Nothing happens when the path is absent or is a directory.
        if (file.isFile && file.exists()) {
            if (file.delete()) {
                Log.e("CWSDK", "下载取消，删除不完整的安装包")
            } else {
                Log.e("CWSDK", "更新版删除失败")
            }
        }
    }

    private fun error(code: Code): String {
        return when (code) {
            Code.NETWORK_NOT_CONNECTED -> "网络连接失败"
            else -> "下载失败"
        }
    }

    /**
     * 标记取消下载
     */
    override fun cancel() {
        mIsCancel = true
        Log.e("CWSDK", "下载取消")
    }

    override fun recycle() {
        // Clearing the listener turns every pending uiThread callback into a no-op through the
        // safe calls.
        mIsCancel = true
        mUpdateListener = null
        Log.d("CWSDK", "finish回收资源")
    }
}
