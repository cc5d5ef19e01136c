/*
 * Process-wide singleton that holds the characteristics found by the last service scan and decides
 * whether a connected device is usable. Discovery is started after a 500 ms delay. Each identify
 * method rebuilds its characteristics object from the service list and disconnects when the
 * required characteristics are not all present.
 */
package com.dravelio.ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import com.dravelio.command.GattDisconnector;
import com.dravelio.handler.MainHandler;
import com.dravelio.glasses.util.BleLog;
import com.dravelio.jieli.GattConnector;
import com.dravelio.jieli.OtaCharacteristics;

import java.util.List;

public class GattServiceManager {

  public BleCharacteristics characteristics;
  public OtaCharacteristics services;

  public static GattServiceManager getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public void scheduleServiceDiscovery(BluetoothGatt gatt) {
    MainHandler.runDelayed(new ServiceDiscoveryTask(gatt), 500L);
  }

  public OtaCharacteristics getServices() {
    return services;
  }

  public BleCharacteristics getCharacteristics() {
    return characteristics;
  }

  /**
   * With a null list the previous characteristics are kept, but the result is false, so the
   * default connection is still disconnected.
   */
  public boolean identifyGlassesDevice(List<BluetoothGattService> gattServices) {
    boolean isGlassesDevice = false;
    if (gattServices != null) {
      characteristics = new BleCharacteristics(gattServices);
      isGlassesDevice = characteristics.isComplete();
    }

    BleLog.d("isLumora: " + isGlassesDevice);
    if (!isGlassesDevice) {
      GattDisconnector.disconnectDefaultGatt();
    }
    return isGlassesDevice;
  }

  public boolean identifyOtaService(List<BluetoothGattService> gattServices) {
    boolean isIdentify = false;
    if (gattServices != null) {
      services = new OtaCharacteristics(gattServices);
      isIdentify = services.isComplete();
    }


    // Unlike identifyGlassesDevice, failure here disconnects through GattConnector rather than
    // GattDisconnector.
    if (!isIdentify) {
      GattConnector.disconnectGatt();
    }
    return isIdentify;
  }

  public static class InstanceHolder {
    public static final GattServiceManager INSTANCE = new GattServiceManager();
  }
}
