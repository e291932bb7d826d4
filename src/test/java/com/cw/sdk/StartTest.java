package com.cw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.cw.sdk.ui.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void sdkStartsFromTheManifest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WApp);
        assertEquals(1, WSdk.getInstance().getAppID());
        assertEquals(32, WSdk.getInstance().getCWDeviceID().length());

        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
    }
}
