/*
 * Stand-in for the JieLi Bluetooth OTA SDK (com.jieli.jl_bt_ota), written from its callers: the
 * result of one request to the device.
 */
package com.jieli.jl_bt_ota.interfaces;

import com.jieli.jl_bt_ota.model.base.BaseError;

public interface IActionCallback<T> {
    void onSuccess(T result);

    void onError(BaseError error);
}
