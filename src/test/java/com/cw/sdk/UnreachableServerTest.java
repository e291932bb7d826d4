package com.cw.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.cw.sdk.example.GameActivity;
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
    public void theGateStartsTheGameWhenTheServerCannotBeReached() {
        // The gate activity decides when the game starts.
        ShadowActivity gate = shadowOf(Robolectric.buildActivity(PermissionActivity.class).setup().get());
        // HttpUtils tries six times, a second apart
        Host.until(() -> gate.peekNextStartedActivity() != null);
        // With every try failed, the game still starts and no dialog is shown.
        assertEquals(GameActivity.class.getName(), gate.getNextStartedActivity().getComponent().getClassName());
        assertEquals("", Host.dialogText());
        // A setting that is not in the file reads as 0.
        assertEquals(0, WSdk.getInstance().getSDKParams().getInt("no_such_key"));
    }
}
