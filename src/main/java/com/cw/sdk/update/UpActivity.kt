/*
 * Downloads an update APK and passes the finished file to JNIUtil.az, showing a background image
 * carousel, a progress bar and status text while it works. onCreate reads the intent extras, and
 * initView either quits with REQUEST_CODE_INFO_NULL or starts the carousel and calls
 * downloadOrInstall. That method reuses a non-empty file already in the download directory, or
 * else starts the downloader. Progress then comes back through the OnUpdateListener callbacks,
 * which update the views. mHandler and mAppFile link the delayed completion step to
 * onActivityResult, and onDestroy tears down the downloader, the pending callbacks and the banner.
 */
package com.cw.sdk.update

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.cw.sdk.R
import com.cw.sdk.log.Log
import com.cw.sdk.update.extend.createFileWithDir
import com.cw.sdk.update.net.AbstractUpdate
import com.cw.sdk.update.net.Code
import com.cw.sdk.update.ui.SplashImgLoader
import com.cw.sdk.update.utils.FileManager
import com.google.s.i.JNIUtil

import kotlinx.android.synthetic.main.activity_update.*

import java.io.File

/**
 * 更新界面
 *
 */
internal class UpActivity : AppCompatActivity(), AbstractUpdate.OnUpdateListener {
    companion object{
        /** 传递apk下载链接的key */
        const val KEY_APK_URL = "key_apk_url"

        /** 传递背景链接列表的key */
        const val KEY_BACKGROUND_LIST_URL = "key_background_list"

        /** 传递更新内容的key */
        const val KEY_UPDATE_INFO = "key_update_info"

        /**
         * REQUEST_CODE_INFO_NULL is set as the result when the APK URL is missing.
         * INSTALL_PERMISSION_CODE is the request code passed to JNIUtil.az and matched in
         * onActivityResult.
         */
        const val REQUEST_CODE = 0x001
        const val RESULT_CODE = 0x002
        const val REQUEST_CODE_INFO_NULL = 0x003
        const val INSTALL_PERMISSION_CODE = 0x101
        const val KEY_FILE_PROVIDER = "key_file_provider"
    }

    private var mApkUrl = ""
    private var mBackgroundUrl = ""
    private var mUpdateInfo = ""
    private var mFileProvider = ""
    private var mFileLength: Long = 0
    private var mBgUrlList: ArrayList<String>? = null
    private var mAppFile: File? = null
    /**
     * The downloader is obtained with this activity, which implements OnUpdateListener, so the
     * onUpdate* methods below receive its callbacks.
     */
    private val mDownLoader = AbstractUpdate.get(this@UpActivity)
    private var mGlideImageLoader: SplashImgLoader? = null // Banner的图片加载器
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity. The
     * delayed step in onUpdateComplete runs on it, and onDestroy clears it.
     */
    private val mHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)

        initData()
        initView()
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        mApkUrl = intent.getStringExtra(KEY_APK_URL)?:""
        // A missing list becomes an empty list, so mBgUrlList is never null after this line. In
        // practice the check in initView depends only on the URL.
        mBgUrlList = intent.getStringArrayListExtra(KEY_BACKGROUND_LIST_URL)?: arrayListOf()
        mUpdateInfo = intent.getStringExtra(KEY_UPDATE_INFO)?:""
        mFileProvider =  intent.getStringExtra(KEY_FILE_PROVIDER)?:""
        // The authority is the package name plus ".provider.UpdateProvider", and it replaces the
        // value read from the intent just above.
        mFileProvider = applicationInfo.packageName + ".provider.UpdateProvider"

        Log.d("", "mApkUrl=$mApkUrl, mBackgroundUrl=$mBackgroundUrl, mUpdateInfo=$mUpdateInfo")
    }

    /**
     * 初始化界面
     */
    private fun initView() {
        // An empty URL makes the activity set REQUEST_CODE_INFO_NULL as its result and close
        // without starting a download.
        if (!TextUtils.isEmpty(mApkUrl) && mBgUrlList != null) {
            /** 轮播图 */
            mGlideImageLoader = SplashImgLoader()
            banner_update_bg.setImageLoader(mGlideImageLoader)
            banner_update_bg.setDelayTime(3000)
            banner_update_bg.setImages(mBgUrlList)
            banner_update_bg.start()
            banner_update_bg.setOnBannerListener {
            }
            /** 下载或安装 */
            downloadOrInstall(mApkUrl, mUpdateInfo)
        } else {
            setResult(REQUEST_CODE_INFO_NULL) //传递信息不全
            finish()
        }
    }

    /**
     * onUpdateStart
     * @param url String
     * @param savePath String
     * @param fileName String
     * @param fileLength Long
     */
    override fun onUpdateStart(url: String, savePath: String, fileName: String, fileLength: Long) {
        mFileLength = fileLength
        showProgress(0)

        Log.d("", "更新开始下载...")
        text_download_tip.text = getString(R.string.update_downloading)
    }

    /**
     * onUpdating
     * @param url String
     * @param savePath String
     * @param fileName String
     * @param downloadLength Long
     * @param fileLength Long
     * @param progress Int
     */
    override fun onUpdating(url: String, savePath: String, fileName: String, downloadLength: Long, fileLength: Long, progress: Int) {
        showProgress(progress)
        // This shows "downloaded/total". The total comes from mFileLength, which onUpdateStart
        // saved, not from this call's fileLength argument.
        text_download_size.text = (getString(R.string.update_download_size)
            + FileManager.getFormatSize(downloadLength.toDouble()) + "/" + FileManager.getFormatSize(mFileLength.toDouble()))
        Log.d("", "" + progress + "%")
    }

    /**
     * onUpdateComplete 新版本下载完毕
     * @param url String
     * @param savePath String
     * @param fileName String
     */
    override fun onUpdateComplete(url: String, savePath: String, fileName: String) {
        showProgress(100)
        text_download_tip.text = getString(R.string.update_downloaded)

        /** 尝试弹出安装的界面alert弹框 */
        val tips = getString(R.string.update_third_min_install)
        val toast = Toast.makeText(this, tips, Toast.LENGTH_SHORT)
        toast.show()

        // The 3-second delay matches the toast. Posting it on mHandler lets onDestroy drop it if
        // the activity closes first. mAppFile is set here for a later retry in onActivityResult.
        mHandler.postDelayed({
            Log.d("", "下载完成，文件保存在" + savePath + " 文件夹下，文件名是" + fileName)
            mAppFile = File(savePath, fileName)
            JNIUtil.az(this, File(savePath, fileName), INSTALL_PERMISSION_CODE, mFileProvider, "package:$packageName")
        }, 3000)
    }

    /**
     * onUpdateFail
     * @param url String
     * @param code Code
     * @param error String
     */
    override fun onUpdateFail(url: String, code: Code, error: String?) {
        Log.e("", "更新下载失败，code=" + code + ",error=" + error)
        // After a failure the download is cancelled and only the tip text changes. Nothing here
        // starts it again.
        mDownLoader.cancel()
        text_download_tip.text = getString(R.string.update_download_fail)
    }

    /**
     * 下载或安装
     */
    private fun downloadOrInstall(url: String, updateInfo: String) {
        text_update_info.text = updateInfo
        val ctx = this@UpActivity
        // The file name is the URL text after the last '/'. For example, a URL ending in
        // /files/update.apk saves to update.apk in the download directory.
        val destFile = File(FileManager.downloadDir(ctx).absoluteFile, mApkUrl.split('/').last())

        // If creating the directory or file throws, the activity finishes without setting a
        // result.
        try {
            destFile.createFileWithDir()
        } catch (e: Exception) {
            Log.e("","创建文件夹及文件失败")
            finish()
            return
        }
        // A zero-length file counts as not yet downloaded: it is deleted and fetched again. Any
        // non-empty file counts as complete.
        if (destFile.exists()) {
            if (destFile.length() > 0) {
                showProgress(100)
                text_download_tip.text = getString(R.string.update_downloaded)
                // This path calls JNIUtil.az right away, with no delay, and does not set mAppFile.
                // A later RESULT_OK in onActivityResult therefore shows the "app file does not
                // exist" toast.
                JNIUtil.az(this, destFile, INSTALL_PERMISSION_CODE, mFileProvider, "package:$packageName")
            } else {
                destFile.delete()
                mDownLoader.download(url, FileManager.downloadDir(ctx).absolutePath, mApkUrl.split('/').last())
            }
        } else {
            mDownLoader.download(url, FileManager.downloadDir(ctx).absolutePath, mApkUrl.split('/').last())
        }
    }

    /**
     * 显示进度
     * @param progress
     */
    private fun showProgress(progress: Int) {
        // Resetting max to 100 on every call makes progress a percentage from 0 to 100.
        pb_update.max = 100
        pb_update.progress = progress
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Only RESULT_OK repeats the JNIUtil.az call with the saved file. Other result codes
            // and request codes are ignored.
            INSTALL_PERMISSION_CODE -> {
                if (Activity.RESULT_OK == resultCode) {
                    mAppFile?.let {
                        JNIUtil.az(this, it, INSTALL_PERMISSION_CODE, mFileProvider, "package:$packageName")
                    } ?: run {
                        Toast.makeText(this, "app file does not exist", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * onDestroy releases the downloader and removes any pending delayed call so it cannot run
     * after the activity is gone. It then drops the image loader and releases the banner.
     */
    override fun onDestroy() {
        super.onDestroy()
        mDownLoader.recycle()
        mHandler.removeCallbacksAndMessages(null)
        mGlideImageLoader?.apply {
            mGlideImageLoader = null
        }
        banner_update_bg.releaseBanner()
    }
}
