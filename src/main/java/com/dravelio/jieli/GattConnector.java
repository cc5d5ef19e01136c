/*
 * Opens a separate LE GATT connection to one device without auto-connect. It records the resulting
 * handle as the shared other GATT, which OtaGattCallback uses to tell current callbacks from stale
 * ones. disconnectGatt acts on that shared handle, not on the stored device.
 */
package com.dravelio.jieli;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.dravelio.command.GattCacheHelper;
import com.dravelio.gatt.GattConnection;

public class GattConnector {
    public final Context context;
    public final BluetoothDevice device;

    public GattConnector(Context context, BluetoothDevice device) {
        this.context = context;
        this.device = device;
    }

    public void connect(OtaGattCallback callback) {
        BluetoothGatt gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
        GattConnection.getInstance().setOtherGatt(gatt);
    }

    public static void disconnectGatt() {
        GattConnection connection = GattConnection.getInstance();
        BluetoothGatt gatt = connection.getOtherGatt();
        GattCacheHelper.disconnectGatt(gatt);
    }
}
