/*
 * Application entry point that hands each lifecycle event to the WSdk singleton and sets up
 * logging, the NoHttp client and Audience Network ads.
 */
package com.cw.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.cw.sdk.log.Log;
import com.facebook.ads.AudienceNetworkAds;
import com.yanzhenjie.nohttp.NoHttp;

public class WApp extends Application {

    public static Application app;
    @Override
    public void onCreate() {
        app = this;
        super.onCreate();
        WSdk.getInstance().onAppCreate(this);
        NoHttp.initialize(this);
        try {
            // A failure here is only printed, so app startup still goes on.
            AudienceNetworkAds.initialize(this);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void attachBaseContext(Context base) {
        // The static app field is set here as well as in onCreate because attachBaseContext runs
        // first, so the field is already filled when WSdk receives the attach call.
        app = this;
        super.attachBaseContext(base);
        Log.init(base);
        WSdk.getInstance().onAppAttachBaseContext(this, base);
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        WSdk.getInstance().onAppConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        WSdk.getInstance().onTerminate();
        // Log is destroyed after WSdk.onTerminate so that the SDK shutdown can still write logs.
        Log.destroy();
    }
}
