/*
 * Runs one delayed service-discovery request on the given connection. A null connection, or a
 * request that cannot be started, makes it disconnect the default connection, which is not
 * necessarily the one it was given.
 */
package com.dravelio.ble.gatt;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;

import com.dravelio.command.GattDisconnector;
import com.dravelio.glasses.util.BleLog;

class ServiceDiscoveryTask implements Runnable {

  public final BluetoothGatt gatt;

  public ServiceDiscoveryTask(BluetoothGatt gatt) {
    this.gatt = gatt;
  }

  @Override
  @SuppressLint("MissingPermission")
  public void run() {
    boolean discoverServices = gatt != null && gatt.discoverServices();
    BleLog.d("discoverServices: " + discoverServices);
    if (!discoverServices) {
      GattDisconnector.disconnectDefaultGatt();
    }
  }
}
