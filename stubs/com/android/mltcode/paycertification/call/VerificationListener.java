/*
 * Stand-in for the pay-certification SDK's verification callback
 * (com.android.mltcode.paycertification.call). Written from its callers only.
 */
package com.android.mltcode.paycertification.call;

public interface VerificationListener {
    void onSuccess();

    void onError(int code);

    void onUnknown(int code);
}
