/*
 * Checks what application start leaves behind: the WApp application, settings with app ID 1 and
 * its key, a device ID of 32 lowercase hex digits that DevUtils returns again, one signed device
 * report to the server, the Facebook activation and the Audience Network start. Opening the
 * permission gate afterwards must not send a second report.
 */
package com.cw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.ViewGroup;

import com.cw.sdk.ui.PermissionActivity;
import com.cw.sdk.utils.DevUtils;
import com.cw.sdk.utils.Md5Utils;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.appevents.AppEventsLogger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    @Test
    public void appStartLoadsSettingsMakesTheDeviceIdAndReportsTheDevice() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WApp);
        SdkParams settings = WSdk.getInstance().getSDKParams();
        assertEquals(1, WSdk.getInstance().getAppID());
        assertEquals("cw-app-key", WSdk.getInstance().getAppKey());
        // A missing key gives null from getString, and share_title gives null from getDouble.
        assertNull(settings.getString("no_such_key"));
        assertNull(settings.getDouble("share_title"));

        String deviceID = WSdk.getInstance().getCWDeviceID();
        assertTrue(deviceID.matches("[0-9a-f]{32}"));
        assertEquals(deviceID, DevUtils.getCWDeviceID(RuntimeEnvironment.getApplication()));

        Map<String, String> device = Host.request("/cwserver/device/data").params;
        assertEquals(deviceID, device.get("deviceID"));
        assertEquals("com.cw.sdk", device.get("pkgName"));
        assertEquals("1.0", device.get("verName"));
        assertEquals(Build.MODEL, device.get("deviceModel"));
        // The advertising ID is read back from the request itself; the sign hashes "1", "1", the
        // device ID, "Android", the package name, that ID and the app key joined in this order.
        assertEquals(Md5Utils.md5("1" + "1" + deviceID + "Android" + "com.cw.sdk" + device.get("advertisingID") + "cw-app-key"),
                device.get("sign"));

        assertTrue(AppEventsLogger.logged.contains("activateApp"));
        assertTrue(AudienceNetworkAds.initialized);

        PermissionActivity gate = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertEquals(1, ((ViewGroup) gate.findViewById(android.R.id.content)).getChildCount());
        // Still exactly one report after the gate's setup, so opening the gate does not post the
        // device data again.
        assertEquals(1, StandInServer.requests("/cwserver/device/data").size());
    }
}
