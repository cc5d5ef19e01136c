/*
 * Stand-in for the pay-certification SDK's device-query callback
 * (com.android.mltcode.paycertification.call). Written from its callers only.
 */
package com.android.mltcode.paycertification.call;

public interface IQueryDevicesListener {
    void onSuccess(String deviceId);

    void onFail(int code);
}
