/*
 * Disconnects the main BluetoothGatt held by GattConnection, on the main thread through
 * GattCacheHelper.
 */
package com.dravelio.command;

import com.dravelio.gatt.GattConnection;

public abstract class GattDisconnector {

    public static void disconnectDefaultGatt() {
        GattCacheHelper.disconnectGatt(GattConnection.getInstance().getGatt());
    }
}
