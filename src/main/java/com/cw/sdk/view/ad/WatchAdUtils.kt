/*
 * Shows rewarded video ads for a caller-chosen key, trying the Facebook network first and falling
 * back to Google. init must run first: it fills two maps from key to network ad ID, and every load
 * or show looks its key up there. Google ads that finish loading are cached per key, so a later
 * showGoogleAd can play one at once and each close loads the next. Both networks report to the
 * caller through IAdCallback, and each show displays a cancellable progress HUD while loading.
 */
package com.cw.sdk.view.ad

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.cw.sdk.WSdk
import com.cw.sdk.log.Log
import com.cw.sdk.view.loading.KProgressHUD
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlin.jvm.JvmStatic

object WatchAdUtils {

    /**
     * Maps the caller's key to a Google ad unit ID. It is filled only by init and never cleared,
     * so repeated init calls add entries or overwrite them.
     */
    private val googleAdIdMap = mutableMapOf<String, String>()
    private val facebookAdIdMap = mutableMapOf<String, String>()

    private const val TAG = "Ad"

    /**
     * Parses configs shaped like "k1,idA;k2,idB" into k1→idA and k2→idB. An entry with fewer than
     * two comma parts is skipped, parts after the second are ignored, and for a duplicate key the
     * last entry wins.
     */
    @JvmStatic
    fun init(googleAdIdConfig: String, facebookAdIdConfig: String) {
        try {
            googleAdIdConfig.split(";").forEach {
                val appData = it.split(",")
                if (appData.size > 1) googleAdIdMap[appData[0]] = appData[1]
            }
            facebookAdIdConfig.split(";").forEach {
                val appData = it.split(",")
                if (appData.size > 1) facebookAdIdMap[appData[0]] = appData[1]
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Log.e(TAG, "广告ID配置初始化失败")
        }
    }


    /**
     * Cache of loaded Google ads, keyed by the caller's key rather than by the ad unit ID. An
     * entry is written only from onRewardedAdLoaded.
     */
    private val googleAds = mutableMapOf<String, RewardedAd>()


    /**
     * Starts an asynchronous load and returns the RewardedAd before it is ready. It returns null
     * only when the key is not configured; in that case failed gets 404.
     */
    @JvmStatic
    fun createAndLoadRewardedAd(
        id: String,
        success: (RewardedAd) -> Unit = {},
        failed: (Int) -> Unit = {}
    ): RewardedAd? {
        val adId = googleAdIdMap[id]
        if (adId == null) {
            Log.e(TAG, "广告ID为空")
            failed.invoke(404)
            return null
        }
        val rewardedAd = RewardedAd(WSdk.getInstance().context, adId)
        try {
            val adLoadCallback: RewardedAdLoadCallback = object : RewardedAdLoadCallback() {
                override fun onRewardedAdLoaded() {
                    // Caching before calling success lets showGoogleAd find this ad as loaded when
                    // success re-enters it.
                    googleAds[id] = rewardedAd
                    success.invoke(rewardedAd)
                    Log.d(TAG, "Google广告加载成功")
                }

                override fun onRewardedAdFailedToLoad(errorCode: Int) {
                    failed.invoke(errorCode)
                    Log.e(TAG, "Google广告加载失败:$errorCode")
                }
            }
            rewardedAd.loadAd(AdRequest.Builder().build(), adLoadCallback)

        } catch (e: Throwable) {
            // Error code 0 marks a load that threw, as opposed to an SDK error code. The unloaded
            // ad is still returned.
            failed.invoke(0)
            e.printStackTrace()
        }

        return rewardedAd
    }


    /**
     * Facebook is tried first. Its failed(), which also fires when its ad is closed without a
     * reward, hands the same key and callback to showGoogleAd.
     */
    @JvmStatic
    fun showAd(
        id: String,
        callback: IAdCallback
    ) {
        // Set when the Facebook failure path has already started Google, so a throw after that
        // point does not start a second Google attempt.
        var isShowGoogle = false
        try {
            showFacebookAd(id, object : IAdCallback {
                override fun success() {
                    callback.success()
                }

                override fun failed() {
                    isShowGoogle = true
                    showGoogleAd(id, callback)
                }

            })
        } catch (ex: Throwable) {
            ex.printStackTrace()
            if (!isShowGoogle)
                showGoogleAd(id, callback)
        }


    }
    /**
     * Plays the cached Google ad for the key. Without a loaded ad it first loads one, then calls
     * itself again. Each call creates its own HUD.
     */
    @JvmStatic
    fun showGoogleAd(
        id: String,
        callback: IAdCallback
    ) {

        Log.d(TAG, "点击了广告：$id")

        val loading = KProgressHUD(WSdk.getInstance().context)
        loading.setCancellable(true)



        val rewardedAd = googleAds[id]
        // Covers both a missing cache entry and an entry whose ad is not yet loaded.
        if (rewardedAd == null || !rewardedAd.isLoaded) {
            Log.d(TAG, "暂未加载广告，现在加载")
            WSdk.getInstance().runOnMainThread {
                loading.show()
            }
            createAndLoadRewardedAd(
                id,
                {
                    WSdk.getInstance().runOnMainThread {
                        loading.dismiss()
                    }
                    // On re-entry the cache now holds a loaded ad, so this call takes the show
                    // branch below.
                    showGoogleAd(id, callback)
                },
                {
                    callback.failed()
                    WSdk.getInstance().runOnMainThread {
                        loading.dismiss()
                        Toast.makeText(
                            WSdk.getInstance().context,
                            "Loading failed, please try again later. Error code : $it",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                }
            )
            return
        }

        // Show branch: the ad is loaded, so it is handed to the SDK with a callback that maps its
        // events onto IAdCallback.
        try {
            WSdk.getInstance().runOnMainThread {
                if (!loading.isShowing) {
                    loading.show()
                }
            }
            // Captured by the callback object so that onRewardedAdClosed can tell a rewarded close
            // from an early one.
            var isReward = false
            val adCallback: RewardedAdCallback = object : RewardedAdCallback() {
                override fun onRewardedAdOpened() {
                    // Ad opened.
                    WSdk.getInstance().runOnMainThread {
                        loading.dismiss()
                    }
                    Log.d(TAG, "打开了广告")

                }

                override fun onRewardedAdClosed() {
                    // Ad closed.
                    WSdk.getInstance().runOnMainThread {
                        loading.dismiss()
                    }
                    // A close without onUserEarnedReward having fired reports failure. A rewarded
                    // close only reloads.
                    if (!isReward) {
                        callback.failed()
                    }
                    Log.d(TAG, "广告关闭，准备加载下一个广告")
                    // Preloads the next ad for this key with no-op callbacks, so the next show can
                    // skip the load step.
                    createAndLoadRewardedAd(id)
                }


                override fun onUserEarnedReward(rewardItem: RewardItem) {
                    // User earned reward.
                    isReward = true
                    callback.success()
                    Log.d(TAG, "广告播放成功，应该发放奖励")
                    WSdk.getInstance().runOnMainThread {
                        loading.dismiss()
                    }
                }

                override fun onRewardedAdFailedToShow(errorCode: Int) {
                    callback.failed()
                    Log.e(TAG, "广告播放失败，错误码:$errorCode")
                    // Ad failed to display.
                    WSdk.getInstance().runOnMainThread {
                        Toast.makeText(
                            WSdk.getInstance().context,
                            "Loading failed, please try again later. Error code : $errorCode",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                }
            }
            rewardedAd.show(WSdk.getInstance().context, adCallback)

        } catch (ex: Throwable) {
            ex.printStackTrace()
        } finally {
            // Runs whether show returns or throws, so this call's HUD is always scheduled for
            // dismissal.
            WSdk.getInstance().runOnMainThread {
                loading.dismiss()
            }
        }




    }

    /**
     * Loads a Facebook rewarded video and shows it as soon as onAdLoaded fires. There is no cache,
     * so each call loads a new ad.
     */
    @JvmStatic
    fun showFacebookAd(id: String, callback: IAdCallback) {
        Log.d(TAG, "fb点击了广告")
        val adId = facebookAdIdMap[id]
        // An unconfigured key fails immediately. When called from showAd, this sends the request
        // straight to Google.
        if (adId == null) {
            Log.e(TAG, "广告ID为空")
            callback.failed()
            return
        }
        // Set by onRewardedVideoCompleted and read by the close handler and the catch block, so
        // that failed() is not reported after a reward.
        var isReward = false
        val loading = KProgressHUD(WSdk.getInstance().context)
        loading.setCancellable(true)
        try {
            uiThread {
                loading.show()
            }

            val rewardedVideoAd = RewardedVideoAd(WSdk.getInstance().context, adId)

            // Listener for the rewarded video ad
            val rewardedVideoAdListener: RewardedVideoAdListener = object : RewardedVideoAdListener {

                override fun onRewardedVideoClosed() {
                    // Rewarded video ad closed.
                    Log.d(TAG, "fb广告关闭")
                    if (!isReward) {
                        Log.d(TAG, "fb广告未播放完成关闭")
                        callback.failed()
                    }
                }

                override fun onAdClicked(ad: Ad) {
                    // Ad clicked callback
                    Log.d(TAG, "fb广告点击")
                }

                override fun onRewardedVideoCompleted() {
                    Log.d(TAG, "fb广告播放完成，应该发放奖励")
                    // Rewarded video completed, which means reward is earned.
                    // Show reward to the user.
                    isReward = true
                    callback.success()
                }

                // A load or playback error dismisses the HUD before reporting failure, because
                // onAdLoaded may never have run to dismiss it.
                override fun onError(ad: Ad, adError: AdError) {
                    // Rewarded video ad failed to load
                    Log.e(TAG, "fb广告出现异常：" + adError.errorMessage)
                    uiThread {
                        loading.dismiss()
                    }
                    callback.failed()
                }

                override fun onAdLoaded(ad: Ad) {
                    // Rewarded video ad is loaded and ready to be displayed
                    Log.d(TAG, "fb广告加载完成")
                    uiThread {
                        loading.dismiss()
                    }
                    // The ad is shown from inside the load callback, so the user sees it as soon
                    // as it is ready.
                    rewardedVideoAd.show()
                }

                override fun onLoggingImpression(ad: Ad) {
                    // Rewarded video ad impression - the event will fire when the
                    // video ad impression is logged.
                }
            }

            val loadAdConfig =
                rewardedVideoAd.buildLoadAdConfig()
                    .withAdListener(rewardedVideoAdListener)
                    .build()
            rewardedVideoAd.loadAd(loadAdConfig)


        } catch (e: Throwable) {
            e.printStackTrace()
            Log.e(TAG, "fb播放异常")
            // If the reward was already granted, a throw does not also report failure.
            if (!isReward) {
                callback.failed()
            }
            uiThread {
                loading.dismiss()
            }
        }


    }

    /**
     * Posts to the main looper with a new Handler, so the block always runs later, even when the
     * caller is already on the main thread.
     */
    private fun uiThread(runnable: () -> Unit) {
        Handler(Looper.getMainLooper()).post {
            runnable.invoke()
        }

    }
}
