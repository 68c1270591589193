/*
 * Receives the payment dialog's outcome: a result, an error or a cancel.
 */
package com.garvevio.opensdk.common;

public interface PaymentCallback {
    void onComplete(String result);

    void onError(String error);

    void onCancel();
}
