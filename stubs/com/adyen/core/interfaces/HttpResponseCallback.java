// Stand-in for Adyen's checkout SDK (com.adyen.core.interfaces.HttpResponseCallback):
// the answer of AsyncHttpClient.post, delivered on the main thread.
package com.adyen.core.interfaces;

public interface HttpResponseCallback {
    void onSuccess(byte[] response);

    void onFailure(Throwable e);
}
