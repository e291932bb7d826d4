/*
 * Starts the game activity and checks that a back press opens a dialog holding the
 * cw_dialog_back_press text, polling the main looper for up to 20 s.
 */
package com.cw.sdk;

import static org.junit.Assert.assertTrue;

import com.cw.sdk.example.GameActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackPressTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    @Test
    public void backPressInTheGameAsksToQuit() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        game.onBackPressed();
        Host.until(() -> Host.dialogText().contains(game.getString(R.string.cw_dialog_back_press)));
    }
}
