/*
 * Lifecycle listener that, when the app is created, reports device and app data to a configured
 * endpoint on a background thread and activates Facebook app-event logging. On attach it stores
 * the CW device ID in WSdk; the configuration-change and terminate hooks do nothing.
 */
package com.cw.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.cw.sdk.log.Log;
import com.cw.sdk.utils.DevUtils;
import com.cw.sdk.utils.HttpUtils;
import com.cw.sdk.utils.Md5Utils;
import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Locale;

public class WAppProxy implements AppListener {

    /**
     * Starts as "" and stays "" if the ad-ID lookup throws, so the upload and its signature still
     * go ahead with an empty ad ID.
     */
    private String googleAdId = "";

    @Override
    public void onProxyCreate() {
        // 后台线程上报设备数据
        new Thread(()->{
            // Builds the language value from the default locale, for example "en" + "_" + "US"
            // gives "en_US", with country "US".
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage() + "_" + locale.getCountry();
            String country = locale.getCountry();
            try {
                googleAdId = DevUtils.getGoogleAdId(WSdk.getInstance().getApplication());
            }catch (Exception e){
                e.printStackTrace();
            }
            // If the DeviceData parameter is missing (null), the values are still collected but
            // nothing is sent.
            String deviceDataUrl = WSdk.getInstance().getSDKParams().getString("DeviceData");
            String appKey = WSdk.getInstance().getAppKey();
            String appID = String.valueOf(WSdk.getInstance().getAppID());
            String channelID = String.valueOf(WSdk.getInstance().getCurrChannel());
            String cwDeviceID = DevUtils.getCWDeviceID(WApp.app);
            String androidId = DevUtils.getAndroidId(WSdk.getInstance().getApplication());
            String verName = DevUtils.getVerName(WSdk.getInstance().getApplication());
            String verCode = String.valueOf(DevUtils.getVerCode(WSdk.getInstance().getApplication()));
            String carrier = DevUtils.getOperator(WSdk.getInstance().getApplication());
            String pkgName = WSdk.getInstance().getApplication().getPackageName();
            String deviceModel = Build.MODEL;
            String osVersion = String.valueOf(Build.VERSION.RELEASE);
            String os = "Android";
            // MD5 of appID, channelID, device ID, "Android", package name, ad ID and appKey joined
            // in this order; changing the order or the set of fields changes the signature.
            String sign = Md5Utils.md5(appID + channelID + cwDeviceID + os + pkgName + googleAdId + appKey);

            if(deviceDataUrl != null){
                HashMap map = new HashMap();
                map.put("appID",appID);
                map.put("channelID",channelID);
                map.put("deviceID",cwDeviceID);
                map.put("platform","Android");
                map.put("androidID",androidId);
                map.put("imei","");
                map.put("verName",verName);
                map.put("verCode",verCode);
                map.put("carrier",carrier);
                map.put("pkgName",pkgName);
                map.put("deviceModel",deviceModel);
                map.put("language",language);
                // countryName and countryCode both get the same locale country code.
                map.put("countryName",country);
                map.put("countryCode",country);
                map.put("advertisingID",googleAdId);
                map.put("osVersion",osVersion);
                map.put("sign",sign);
                // The POST blocks this background thread, and its response is only logged.
                String s = HttpUtils.httpPost(deviceDataUrl, map);
                Log.e("CWSDK", s + "");
            }
        }).start();

        // 如果SDK跑出异常，则放过，让应用正常运行
        try {
            // Catching Throwable, not only Exception, also covers errors such as a missing
            // Facebook library class, so the app keeps running.
            AppEventsLogger.activateApp(WSdk.getInstance().getApplication());
        } catch (Throwable e) {
            Log.e("CWSDK", "FaceBook Analytics init failed, if you not use it,pls ignore this msg");
        }
    }

    @Override
    public void onProxyAttachBaseContext(Context base) {
        // Uses WApp.app, which WApp assigns before it forwards the attach event.
        WSdk.getInstance().setCWDeviceID(DevUtils.getCWDeviceID(WApp.app));
    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onTerminate() {

    }
}
