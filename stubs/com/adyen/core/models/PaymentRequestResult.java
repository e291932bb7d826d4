// Stand-in for Adyen's checkout SDK (com.adyen.core.models.PaymentRequestResult): either a
// processed payment or the error that stopped the request.
package com.adyen.core.models;

public class PaymentRequestResult {
    private final Payment payment;
    private final Throwable error;

    public PaymentRequestResult(Payment payment) {
        this.payment = payment;
        this.error = null;
    }

    public PaymentRequestResult(Throwable error) {
        this.payment = null;
        this.error = error;
    }

    public boolean isProcessed() {
        return payment != null;
    }

    public Payment getPayment() {
        return payment;
    }

    public Throwable getError() {
        return error;
    }
}
