/*
 * Stand-in for the JieLi Bluetooth OTA SDK (com.jieli.jl_bt_ota), written from its callers: the
 * events of one upgrade. onProgress type 0 is the loader stage of a single-backup device, type 1
 * the firmware stage; progress runs from 0 to 100.
 */
package com.jieli.jl_bt_ota.interfaces;

import com.jieli.jl_bt_ota.model.base.BaseError;

public interface IUpgradeCallback {
    void onStartOTA();

    void onNeedReconnect(String addr, boolean isNewReconnectWay);

    void onProgress(int type, float progress);

    void onStopOTA();

    void onCancelOTA();

    void onError(BaseError error);
}
