// Stand-in for Adyen's checkout SDK (com.adyen.core.interfaces.PaymentRequestListener):
// what a PaymentRequest tells its owner.
package com.adyen.core.interfaces;

import com.adyen.core.PaymentRequest;
import com.adyen.core.models.PaymentRequestResult;

public interface PaymentRequestListener {
    void onPaymentDataRequested(PaymentRequest paymentRequest, String token, PaymentDataCallback callback);

    void onPaymentResult(PaymentRequest paymentRequest, PaymentRequestResult result);
}
