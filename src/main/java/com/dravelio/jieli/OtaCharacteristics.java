/*
 * Picks the OTA write and notification characteristics out of a discovered service list by
 * matching the service and characteristic UUID constants, logging every UUID it inspects. A field
 * stays null when its characteristic is not found, and isComplete reports whether both were found.
 */
package com.dravelio.jieli;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.jieli.jl_bt_ota.constant.BluetoothConstant;
import com.dravelio.glasses.util.BleLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OtaCharacteristics {
    // JieLi OTA WRITE and NOTIFICATION Characteristic
    public final BluetoothGattCharacteristic writeCharacteristic;
    public final BluetoothGattCharacteristic notificationCharacteristic;
    /**
     * The list must be non-null. An empty list leaves both fields null.
     */
    public OtaCharacteristics(List<BluetoothGattService> gattServices) {
        BluetoothGattCharacteristic write = null;
        BluetoothGattCharacteristic notification = null;

        for (BluetoothGattService gattService : gattServices) {

            UUID serviceUUID = gattService.getUuid();
            BleLog.i("serviceUUID: " + serviceUUID.toString());

            if (!BluetoothConstant.UUID_SERVICE.equals(serviceUUID)) continue;

            // If several services carry the OTA service UUID, the last one's characteristics win,
            // because later matches overwrite earlier ones.
            for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                UUID characteristicUUID = characteristic.getUuid();
                BleLog.i("characteristic UUID: " + characteristicUUID.toString());
                if (BluetoothConstant.UUID_WRITE.equals(characteristicUUID)) {
                    write = characteristic;
                } else if (BluetoothConstant.UUID_NOTIFICATION.equals(characteristicUUID)) {
                    notification = characteristic;
                }
            }
        }

        writeCharacteristic = write;
        notificationCharacteristic = notification;
    }

    public BluetoothGattCharacteristic getNotificationCharacteristic() {
        return notificationCharacteristic;
    }

    public BluetoothGattCharacteristic getWriteCharacteristic() {
        return writeCharacteristic;
    }

    public List<BluetoothGattCharacteristic> getNotificationCharacteristics() {
        List<BluetoothGattCharacteristic> characteristics = new ArrayList<>();
        // The returned list always has exactly one element, and that element is null when no
        // notification characteristic was found.
        characteristics.add(notificationCharacteristic);
        return characteristics;
    }

    public boolean isComplete() {
        return writeCharacteristic != null && notificationCharacteristic != null;
    }
}
