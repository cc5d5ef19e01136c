/*
 * Enables notifications on a list of GATT characteristics, always working on the head of the list,
 * and tracks whether that work has finished. Callers set the list, call enableNotify for each
 * step, and drop each handled characteristic with removeCharacteristic. The complete flag is set
 * from outside, and isHandleComplete reports it. Any failed enable disconnects the default GATT
 * through GattDisconnector.
 */
package com.dravelio.command;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.dravelio.ble.BleUuids;
import com.dravelio.glasses.util.BleLog;

import java.util.Collections;
import java.util.List;

public class NotifyEnabler extends GattDisconnector {

    public List<BluetoothGattCharacteristic> characteristics;
    public boolean complete = false;

    /**
     * Keeps the caller's list itself and strips every null entry from it in place, so the caller
     * sees the change; the completion flag is cleared for the new run.
     */
    public void setCharacteristics(List<BluetoothGattCharacteristic> characteristics) {
        this.characteristics = characteristics;
        characteristics.removeAll(Collections.singleton(null));
        complete = false;
    }

    public boolean isHandleComplete() {
        return complete;
    }

    /**
     * Only the head element is tried, and nothing here removes it, so repeated calls retry the
     * same characteristic until removeCharacteristic drops it. An empty list returns true at once;
     * otherwise even a successful enable returns false while characteristics remain.
     */
    public boolean enableNotify(BluetoothGatt gatt) {
        if (!characteristics.isEmpty()) {
            BluetoothGattCharacteristic notifyCharacteristic = characteristics.get(0);
            BleLog.d("enableNotifyCharacteristic: " + notifyCharacteristic.getUuid());
            return enableCharacteristicNotify(gatt, notifyCharacteristic) && characteristics.isEmpty();
        }
        return true;
    }

    public void removeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (characteristics != null)
            characteristics.remove(characteristic);
    }

    public void setHandleComplete(boolean complete) {
        this.complete = complete;
    }

    @SuppressLint("MissingPermission")
    public static boolean enableCharacteristicNotify(BluetoothGatt bleGatt, BluetoothGattCharacteristic characteristic) {
        if (bleGatt == null) {
            return false;
        }

        boolean result = false;
        if (characteristic != null && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
            if (bleGatt.setCharacteristicNotification(characteristic, true)) {
                BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(BleUuids.CLIENT_CONFIG_DESCRIPTOR);
                if (clientConfig != null) {
                    clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    result = bleGatt.writeDescriptor(clientConfig);
                }
            }

            // Any failure here tears down the default GATT connection: the local enable was
            // refused, the descriptor is absent, or the write was not started.
            if (!result) {
                GattDisconnector.disconnectDefaultGatt();
            }
        }
        return result;
    }
}
