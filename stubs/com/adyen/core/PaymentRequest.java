// Stand-in for Adyen's checkout SDK (com.adyen.core.PaymentRequest), the payment service.
// start() asks the listener for payment data with a fresh token; once the data is handed
// back the payment is REFUSED (unpaid), unless a test's own call to authoriseNext() made the
// next completed payment AUTHORISED. cancel() ends an unfinished request with the error
// "Cancelled". Each request reports exactly one result, on the main thread.
package com.adyen.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adyen.core.interfaces.PaymentRequestListener;
import com.adyen.core.models.Payment;
import com.adyen.core.models.PaymentRequestResult;

import java.util.UUID;

public class PaymentRequest {
    private static String sAuthorisePayload;
    private static boolean sAuthoriseNext;

    private final PaymentRequestListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean finished;

    /** Test hook: the next completed payment is AUTHORISED with this payload. */
    public static synchronized void authoriseNext(String payload) {
        sAuthoriseNext = true;
        sAuthorisePayload = payload;
    }

    /** Test hook: back to refusing every payment. */
    public static synchronized void reset() {
        sAuthoriseNext = false;
        sAuthorisePayload = null;
    }

    public PaymentRequest(Context context, PaymentRequestListener listener) {
        this.listener = listener;
    }

    public void start() {
        final String token = UUID.randomUUID().toString();
        main.post(() -> {
            if (!isFinished()) {
                listener.onPaymentDataRequested(this, token, paymentData -> {
                    Payment payment;
                    synchronized (PaymentRequest.class) {
                        if (sAuthoriseNext) {
                            payment = new Payment(Payment.PaymentStatus.AUTHORISED, sAuthorisePayload);
                            sAuthoriseNext = false;
                            sAuthorisePayload = null;
                        } else {
                            payment = new Payment(Payment.PaymentStatus.REFUSED, null);
                        }
                    }
                    finish(new PaymentRequestResult(payment));
                });
            }
        });
    }

    public void cancel() {
        finish(new PaymentRequestResult(new Exception("Cancelled")));
    }

    private synchronized boolean isFinished() {
        return finished;
    }

    private void finish(final PaymentRequestResult result) {
        synchronized (this) {
            if (finished) return;
            finished = true;
        }
        main.post(() -> listener.onPaymentResult(this, result));
    }
}
