/*
 * Android service that downloads an APK from a URL given in its start intent and then launches the
 * system installer on it. onStartCommand reads the URL and the FileProvider authority, resets the
 * target file, and either installs an existing non-empty file or starts a download whose events
 * come back to this service. When the download completes, installation is posted three seconds
 * later. installPkg picks a file URI or a FileProvider URI by API level and exits the process
 * after starting the installer.
 */
package com.cw.sdk.update.service

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.provider.Settings
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.cw.sdk.log.Log
import com.cw.sdk.update.extend.createFileWithDir
import com.cw.sdk.update.net.AbstractUpdate
import com.cw.sdk.update.net.Code
import com.cw.sdk.update.utils.FileManager
import java.io.File

class BackgroundDownloadService : Service(), AbstractUpdate.OnUpdateListener {
    /**
     * The service registers itself as the listener, so download events arrive in the onUpdate
     * methods below.
     */
    private val mDownLoader = AbstractUpdate.get(this)

    companion object {
        const val KEY_URL = "url"
        const val KEY_FILE_PROVIDER = "key_file_provider"
        const val APK_NAME = "notice.apk"
    }

    private var mFileProvider = ""

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val url = intent?.getStringExtra(KEY_URL)
        mFileProvider = intent?.getStringExtra(KEY_FILE_PROVIDER) ?: ""
        // Only URLs starting with "http" (https included) go on; for any other URL the service
        // does nothing.
        if (!TextUtils.isEmpty(url) && url!!.startsWith("http")) {
            val file = File(FileManager.downloadDir(this).absoluteFile, APK_NAME)
            // Removes any earlier copy before recreating the file and its directory.
            file.delete()
            try {
                file.createFileWithDir()
            } catch (e: Exception) {
                Log.e("CWSDK", "创建文件夹及文件失败")
            }
            if (file.exists()) {
                // A non-empty file is installed directly; an empty one is deleted and downloaded
                // again under the same directory and name.
                if (file.length() > 0) {
                    installPkg(file)
                } else {
                    file.delete()
                    mDownLoader.download(url, FileManager.downloadDir(this).absolutePath, APK_NAME)
                }

            } else {
                mDownLoader.download(url, FileManager.downloadDir(this).absolutePath, APK_NAME)
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onUpdateStart(url: String, savePath: String, fileName: String, fileLength: Long) {
        Log.e("CWSDK", "下载服务启动中。。。")
    }

    override fun onUpdating(
        url: String,
        savePath: String,
        fileName: String,
        downloadLength: Long,
        fileLength: Long,
        progress: Int
    ) {
        //下载中
    }

    override fun onUpdateComplete(url: String, savePath: String, fileName: String) {
        //下载完成回调
        Handler().postDelayed({
            Log.d("CWSDK", "下载完成，文件保存在" + savePath + " 文件夹下，文件名是" + fileName)
            installPkg(File(savePath, fileName))
        }, 3000)

    }

    override fun onUpdateFail(url: String, code: Code, error: String?) {
        Log.d("CWSDK", "下载服务执行失败。。。")
        // Sets the downloader's cancel flag; no retry is made.
        mDownLoader.cancel()

    }

    private fun installPkg(appFile: File) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and above the app needs the install-unknown-apps permission; without
                // it the settings screen opens and this call installs nothing.
                val isO = packageManager.canRequestPackageInstalls()
                if (!isO) {
                    val packageURI = Uri.parse("package:$packageName")
                    val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                } else {
                    installPkgAboveN(appFile)
                }
            } else {
                installPkgAboveN(appFile)
            }
        } else {
            // Below API 24 a plain file URI can be handed to the installer.
            var intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setDataAndType(
                Uri.fromFile(appFile),
                "application/vnd.android.package-archive"
            )
            startActivity(intent)
            // Ends the app process right after handing the APK to the installer.
            System.exit(0)
        }

    }

    private fun installPkgAboveN(appFile: File) {
        var uri: Uri? = null
        try {
            // An authority that matches no declared provider, including the empty default, makes
            // getUriForFile throw; the error is logged and nothing is installed.
            uri = FileProvider.getUriForFile(this, mFileProvider, appFile)
        } catch (e: RuntimeException) {
            Log.e("CWSDK", "file_provider必须声明且正确，$e")
            return
        }

        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Granting temporary permission to provide the URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // Setting intent data and type.
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        startActivity(intent)
        System.exit(0)
    }


    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
