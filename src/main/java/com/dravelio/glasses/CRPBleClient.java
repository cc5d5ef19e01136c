/*
 * Entry point of the SDK: made for a Context, it resolves a glasses address to its CRPBleDevice
 * (one object per address) and runs the LE scan through DeviceScanner.
 */
package com.dravelio.glasses;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.dravelio.app.AppContext;
import com.dravelio.bluetooth.BluetoothWrapper;
import com.dravelio.glasses.conn.CRPBleDevice;
import com.dravelio.glasses.scan.callback.CRPScanCallback;
import com.dravelio.scan.DeviceScanner;

import java.util.HashMap;
import java.util.Map;

public class CRPBleClient {

    private final Context context;
    private final BluetoothWrapper bluetooth;
    private final Map<String, CRPBleDevice> devices = new HashMap<>();
    private DeviceScanner scanner;

    private CRPBleClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AppContext.setContext(this.context);
        BluetoothManager manager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetooth = new BluetoothWrapper(manager == null ? null : manager.getAdapter());
    }

    public static CRPBleClient create(Context context) {
        return new CRPBleClient(context);
    }

    /**
     * Returns null when there is no adapter or the address is not a Bluetooth address.
     */
    public CRPBleDevice getBleDevice(String mac) {
        if (!bluetooth.hasAdapter() || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return null;
        }
        synchronized (devices) {
            CRPBleDevice device = devices.get(mac);
            if (device == null) {
                device = new CRPBleDevice(context, bluetooth.getRemoteDevice(mac));
                devices.put(mac, device);
            }
            return device;
        }
    }

    /**
     * Starts a timed LE scan; false when Bluetooth is off or the scan could not start.
     */
    public boolean scanDevice(CRPScanCallback callback, long timeoutMillis) {
        if (!bluetooth.isEnabled()) {
            return false;
        }
        cancelScan();
        scanner = new DeviceScanner(bluetooth.adapter);
        return scanner.startScan(callback, timeoutMillis);
    }

    public void cancelScan() {
        if (scanner != null) {
            scanner.stopScan();
            scanner = null;
        }
    }
}
