/*
 * Stand-in for the JieLi Bluetooth OTA SDK (com.jieli.jl_bt_ota), written from its callers in this
 * project. The OTA link's service and its write and notification characteristics; the values are
 * this stand-in's own, and the glasses stand-in exposes the same three.
 */
package com.jieli.jl_bt_ota.constant;

import java.util.UUID;

public class BluetoothConstant {
    public static final UUID UUID_SERVICE = UUID.fromString("6f7a0001-3c1d-4e6b-9a52-0d4c8b7e1f30");
    public static final UUID UUID_WRITE = UUID.fromString("6f7a0002-3c1d-4e6b-9a52-0d4c8b7e1f30");
    public static final UUID UUID_NOTIFICATION = UUID.fromString("6f7a0003-3c1d-4e6b-9a52-0d4c8b7e1f30");
}
