package com.cw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.cw.sdk.ui.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The stand-in server is not started here: every URL of the settings is unreachable. */
@RunWith(RobolectricTestRunner.class)
public class UnreachableServerTest {

    @Test
    public void theGateOnlyLogsWhenTheServerCannotBeReached() throws InterruptedException {
        ShadowActivity gate = shadowOf(Robolectric.buildActivity(PermissionActivity.class).setup().get());
        // HttpUtils tries six times, a second apart
        Thread.sleep(7000);
        Host.until(() -> true);
        assertNull(gate.getNextStartedActivity());
        assertEquals("", Host.dialogText());
        assertEquals(0, WSdk.getInstance().getSDKParams().getInt("no_such_key"));
    }
}
