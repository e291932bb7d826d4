package com.cw.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * What the tests play of the host: the game's server (the stand-in of stubs/), the Play Store's
 * billing service, and the main thread that the SDK posts to.
 */
public final class Host {

    private Host() {
    }

    /** Starts the stand-in server; call it in @BeforeClass, before the application is made. */
    public static void startServer() {
        try {
            StandInServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Puts the billing stand-in where the SDK binds the Play Store's billing service. */
    public static void playStore() {
        Application app = RuntimeEnvironment.getApplication();
        // Action and package must equal those of the SDK's bind intent, or the SDK gets no
        // service.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, BillingServiceStandIn.class),
                Robolectric.setupService(BillingServiceStandIn.class).onBind(bind));
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle() runs what was posted to the main thread; the sleep gives background threads
            // time.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever was posted while the condition was being met.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the server's first request on the path. */
    public static StandInServer.Request request(String path) {
        until(() -> !StandInServer.requests(path).isEmpty());
        List<StandInServer.Request> requests = StandInServer.requests(path);
        // The latest request on the path, once there is at least one.
        return requests.get(requests.size() - 1);
    }

    /** The texts the latest dialog shows, one after the other; "" with no dialog. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that is no longer showing counts as none.
        return dialog == null || !dialog.isShowing() ? "" : text(dialog.getWindow().getDecorView());
    }

    private static String text(View view) {
        // GONE and INVISIBLE views give nothing, and neither do their children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // Buttons are TextViews too, so their labels are read as well.
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
