// Stand-in for Adyen's checkout SDK (com.adyen.core.interfaces.PaymentDataCallback):
// the owner hands the payment session data back through it.
package com.adyen.core.interfaces;

public interface PaymentDataCallback {
    void completionWithPaymentData(byte[] paymentData);
}
