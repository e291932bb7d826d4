/*
 * Exercises WatchAdUtils against ad classes with static switches, RewardedAd.loadErrorCode and
 * RewardedVideoAd.closedEarly, which the test flips to force failures. Each callback appends
 * "success" or "failed" to results, and Host.until waits until the expected entry appears.
 * googleAds reads WatchAdUtils' private googleAds map by reflection, to see which Google ads it
 * holds. loadAgain resets the switches after every test.
 */
package com.cw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cw.sdk.example.GameActivity;
import com.cw.sdk.view.ad.IAdCallback;
import com.cw.sdk.view.ad.WatchAdUtils;
import com.facebook.ads.RewardedVideoAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Settings: ad_id_facebook has the unit "reward"; ad_id_google has "reward" and "bonus". */
@RunWith(RobolectricTestRunner.class)
public class RewardedAdTest {
    /**
     * An instance field, so each test starts empty; it is also cleared between steps so that each
     * wait sees only the new outcome.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    @After
    public void loadAgain() {
        // Both switches are static, so without this reset a failure forced in one test would carry
        // into the next.
        RewardedAd.loadErrorCode = 0;
        RewardedVideoAd.closedEarly = false;
    }

    private IAdCallback callback() {
        return new IAdCallback() {
            @Override
            public void success() {
                results.add("success");
            }

            @Override
            public void failed() {
                results.add("failed");
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static Map<String, RewardedAd> googleAds() throws Exception {
        Field field = WatchAdUtils.class.getDeclaredField("googleAds");
        field.setAccessible(true);
        return (Map<String, RewardedAd>) field.get(WatchAdUtils.INSTANCE);
    }

    @Test
    public void rewardedAdsPlayFromFacebookThenGoogle() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();

        // "reward" is set up for Facebook, so it plays there, and the Google map is expected to
        // stay empty.
        WatchAdUtils.showAd("reward", callback());
        Host.until(() -> results.contains("success"));
        assertTrue(googleAds().isEmpty());

        results.clear();
        // "bonus" exists only in ad_id_google, so this one goes through the Google path.
        WatchAdUtils.showAd("bonus", callback());
        Host.until(() -> results.contains("success"));
        // Exactly one entry shows the callback fired once for this ad.
        assertEquals(List.of("success"), results);
        // the shown ad is used up; the one in its place is the next, loaded on closing
        assertTrue(googleAds().get("bonus").isLoaded());
    }

    @Test
    public void anAdThatCannotLoadOrIsClosedEarlyFails() {
        Robolectric.buildActivity(GameActivity.class).setup();

        // "none" is in neither setting, and the toast is expected to carry error code 404.
        WatchAdUtils.showAd("none", callback());
        Host.until(() -> results.contains("failed"));
        assertEquals("Loading failed, please try again later. Error code : 404", ShadowToast.getTextOfLatestToast());

        results.clear();
        // The forced Google load error 3 must appear as is in the toast text.
        RewardedAd.loadErrorCode = 3;
        WatchAdUtils.showGoogleAd("reward", callback());
        Host.until(() -> results.contains("failed"));
        assertEquals("Loading failed, please try again later. Error code : 3", ShadowToast.getTextOfLatestToast());

        results.clear();
        // A Facebook ad closed before its end must count as failed.
        RewardedVideoAd.closedEarly = true;
        WatchAdUtils.showFacebookAd("reward", callback());
        Host.until(() -> results.contains("failed"));
    }
}
