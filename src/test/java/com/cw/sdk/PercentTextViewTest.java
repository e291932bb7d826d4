/*
 * Builds a PercentTextView from attributes alone and checks how its text size follows the screen
 * height and the layout's base height, then checks the effect of setting a percent twice.
 */
package com.cw.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.AttributeSet;

import com.cw.sdk.view.ad.PercentTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PercentTextViewTest {

    @Test
    public void theTextIsScaledOnceByTheScreenAgainstTheBaseHeightOfItsLayout() {
        Context context = RuntimeEnvironment.getApplication();
        int screen = PercentTextView.getScreenHeight(context);
        // The base height is half the screen, so the 10px text is expected to come out doubled.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.baseScreenHeight, String.valueOf(screen / 2))
                .addAttribute(android.R.attr.textSize, "10px")
                .build();
        PercentTextView view = new PercentTextView(context, attrs);
        // For example, a screen of 1000 gives a base of 500, and 10 × 1000 / 500 = 20; the
        // expected value is truncated to int and compared with no tolerance.
        assertEquals((int) (10 * screen / (float) (screen / 2)), view.getTextSize(), 0);
        view.setTextSizePercent(3);
        // A second identical call must leave the size at 30, not scale the first result again.
        view.setTextSizePercent(3);
        assertEquals(30, view.getTextSize(), 1);
    }
}
