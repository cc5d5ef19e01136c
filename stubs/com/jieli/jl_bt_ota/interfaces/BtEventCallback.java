/*
 * Stand-in for the JieLi Bluetooth OTA SDK (com.jieli.jl_bt_ota), written from its callers: the
 * link events the OTA manager passes on (status 0 disconnected, 1 connected, 2 failed, 3
 * connecting).
 */
package com.jieli.jl_bt_ota.interfaces;

import android.bluetooth.BluetoothDevice;

public abstract class BtEventCallback {
    public void onConnection(BluetoothDevice device, int status) {
    }
}
