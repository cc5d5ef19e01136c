/*
 * Scans discovered GATT services and keeps the characteristics it recognises by matching fragments
 * of their upper-cased UUID strings. Services containing FEA8 supply fe10Characteristic and
 * fe11Characteristic, and a service containing 3802 supplies dataCharacteristic. Every other
 * service is only logged.
 */
package com.dravelio.ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.dravelio.glasses.util.BleLog;

import java.util.ArrayList;
import java.util.List;

public class BleCharacteristics {

  public BluetoothGattCharacteristic fe10Characteristic;
  public BluetoothGattCharacteristic fe11Characteristic;
  public BluetoothGattCharacteristic dataCharacteristic;

  public BleCharacteristics(List<BluetoothGattService> gattServices) {
    for (BluetoothGattService gattService : gattServices) {

      // Upper-casing lets the hex fragments match whatever case the UUID string uses; matching is
      // by substring anywhere in the string, e.g. 0000FEA8-0000-1000-8000-00805F9B34FB contains
      // FEA8.
      String serviceUuid = gattService.getUuid().toString().toUpperCase();
      BleLog.i("serviceUuid: " + serviceUuid);

      List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();

      if (serviceUuid.contains("FEA8")) {

        for (BluetoothGattCharacteristic characteristic : characteristics) {

          String characteristicUuid = characteristic.getUuid().toString().toUpperCase();
          BleLog.i("characteristicUuid: " + characteristicUuid);

          if (characteristicUuid.contains("FE10")) {
            // If several characteristics match, the last one seen wins, since each match
            // overwrites the field.
            fe10Characteristic = characteristic;
          } else if (characteristicUuid.contains("FE11")) {
            fe11Characteristic = characteristic;
          } else if (characteristicUuid.contains("FE12")) {

          } else if (characteristicUuid.contains("FE13")) {

          }
        }
      } else if (serviceUuid.contains("3802")) {

        for (BluetoothGattCharacteristic characteristic : characteristics) {

          String characteristicUuid = characteristic.getUuid().toString().toUpperCase();
          BleLog.i("characteristicUuid: " + characteristicUuid);

          if (characteristicUuid.contains("4A02")) {
            dataCharacteristic = characteristic;
          }
        }
      }
    }
  }

  public BluetoothGattCharacteristic getDataCharacteristic() {
    return dataCharacteristic;
  }

  public BluetoothGattCharacteristic getFe11Characteristic() {
    return fe11Characteristic;
  }

  /**
   * Builds a new list on each call holding fe10 and then data; either entry may be null when that
   * characteristic was not found.
   */
  public List<BluetoothGattCharacteristic> getCharacteristics() {
    ArrayList<BluetoothGattCharacteristic> bluetoothGattCharacteristics = new ArrayList<>();
    bluetoothGattCharacteristics.add(fe10Characteristic);
    bluetoothGattCharacteristics.add(dataCharacteristic);

    return bluetoothGattCharacteristics;
  }

  /**
   * The data characteristic is not required here, so a device can count as complete without it.
   */
  public boolean isComplete() {
    return fe11Characteristic != null && fe10Characteristic != null;
  }
}
