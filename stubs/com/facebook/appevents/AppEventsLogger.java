// Stand-in for Facebook analytics (com.facebook.appevents.AppEventsLogger): keeps what it is given instead of sending it.
// Test hook: public static final List<String> logged, one line per call, in order:
//   activateApp(app)                        -> "activateApp"
//   logPurchase(9.99, USD)                  -> "purchase 9.99 USD"
//   logEvent("fb_mobile_add_to_cart", 4.99, bundle)
//                                           -> "fb_mobile_add_to_cart 4.99 {fb_content_id=p1, fb_currency=USD}"
// (the amount is BigDecimal.toPlainString() / Double.toString(); the bundle's keys are sorted).
// The list is synchronized; a test clears it itself.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class AppEventsLogger {

    public static final List<String> logged = Collections.synchronizedList(new ArrayList<>());

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        logged.add("activateApp");
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        logged.add("purchase " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode());
    }

    @SuppressWarnings("deprecation")
    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Map<String, Object> params = new TreeMap<>();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                params.put(key, parameters.get(key));
            }
        }
        logged.add(eventName + " " + valueToSum + " " + params);
    }
}
