/*
 * Tracks the single glasses device and its connection for the plugin. connect resolves an address
 * to a CRPBleDevice through the shared BleClientHelper client, opens a CRPBleConnection and stores
 * both. getConnectObservable runs that same connect off the main thread. isConnected requires a
 * device, a connection and the device reporting connected, and then also the connected flag, which
 * only setConnected sets to true and disconnect clears.
 */
package com.dravelio.dravelio_glasses_ble_plugin.conncet;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.text.TextUtils;

import app.events.ListenerAdapter;

import com.dravelio.glasses.conn.CRPBleConnection;
import com.dravelio.glasses.conn.CRPBleDevice;
import com.dravelio.dravelio_glasses_ble_plugin.common.MyLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class DeviceConnectHelper {

    public static class Holder {
        public static final DeviceConnectHelper instance = new DeviceConnectHelper();
    }

    public static DeviceConnectHelper getInstance() {
        return Holder.instance;
    }

    /**
     * Overwritten on every connect attempt that gets past the client checks, even with null when
     * the lookup finds no device.
     */
    public CRPBleDevice crpBleDevice;

    public CRPBleConnection crpBleConnection;

    public CRPBleConnection getCrpBleConnection() {
        return crpBleConnection;
    }

    /**
     * Set true only through setConnected; connect leaves it unchanged, so isConnected stays false
     * after a successful connect until setConnected(true) is called.
     */
    public boolean connected = false;

    /**
     * Clears the flag before asking the device to disconnect, so isConnected reports false at
     * once. crpBleDevice and crpBleConnection are kept.
     */
    public void disconnect() {
        if (crpBleDevice != null) {
            MyLog.d("DeviceConnectHelper", "disconnect, device=" + crpBleDevice.getAddress());
            connected = false;
            crpBleDevice.disconnect();
        } else {
            MyLog.d("DeviceConnectHelper", "disconnect skipped: crpBleDevice is null");
        }
    }

    public void setConnected(boolean connected) {
        MyLog.d("DeviceConnectHelper", "setConnected from " + this.connected + " to " + connected);
        this.connected = connected;
    }

    /**
     * Returns null without changing any field when the address is empty or no client is available.
     * Otherwise it stores the looked-up device, returns null if there is none, and otherwise
     * stores and returns the connection from crpBleDevice.connect().
     */
    public CRPBleConnection connect(Context context, String address) {
        if (TextUtils.isEmpty(address)) {
            MyLog.d("DeviceConnectHelper", "isConnected: address is empty");
            return null;
        }
        MyLog.d("DeviceConnectHelper", "connect requested, address=" + address
                + ", context=" + MyLog.contextOf(context)
                + ", initialized=" + BleClientHelper.isInitialized()
                + ", currentConnected=" + isConnected());
        if (!BleClientHelper.isInitialized()) {
            MyLog.w("DeviceConnectHelper", "connect blocked: BLE not initialized");
            return null;
        }
        // getBleClient is called again below; once a client exists, both calls return the same
        // cached instance.
        if (BleClientHelper.getBleClient(context) == null) {
            MyLog.w("DeviceConnectHelper", "connect blocked: bleClient is null");
            return null;
        }
        MyLog.d("DeviceConnectHelper", "connect getBleDevice start, address=" + address);
        crpBleDevice = BleClientHelper.getBleClient(context).getBleDevice(address);
        if (crpBleDevice == null) {
            MyLog.w("DeviceConnectHelper", "connect failed: crpBleDevice is null, address=" + address);
            return null;
        }
        MyLog.d("DeviceConnectHelper", "connect getBleDevice success, deviceName=" + crpBleDevice.getName()
                + ", mac=" + crpBleDevice.getAddress());
        MyLog.d("DeviceConnectHelper", "connect invoking CRPBleDevice.connect, address=" + address);
        crpBleConnection = crpBleDevice.connect();
        MyLog.d("DeviceConnectHelper", "connect finished, connection=" + (crpBleConnection == null ? "null" : crpBleConnection.getClass().getSimpleName()));
        return crpBleConnection;
    }

    /**
     * Still returns the last device's address after disconnect, because crpBleDevice is not
     * cleared; the result is never null.
     */
    public String getConnectedAddress() {
        if (crpBleDevice == null) {
            return "";
        } else {
            String address = crpBleDevice.getAddress();
            return address == null ? "" : address;
        }
    }

    public String getConnectedName() {
        if (crpBleDevice == null) {
            return "";
        } else {
            String name = crpBleDevice.getName();
            return name == null ? "" : name;
        }
    }

    /**
     * The null checks must come first because they guard the device call; the flag is checked
     * last, so a device that reports connected still gives false until setConnected(true).
     */
    public boolean isConnected() {
        if (crpBleDevice == null) {
            MyLog.d("DeviceConnectHelper", "isConnected -> false, crpBleDevice is null");
            return false;
        }
        if (crpBleConnection == null) {
            MyLog.d("DeviceConnectHelper", "isConnected -> false, crpBleConnection is null");
            return false;
        }
        if (!crpBleDevice.isConnected()) {
            MyLog.d("DeviceConnectHelper", "isConnected -> false, crpBleDevice reports disconnected");
            return false;
        }
        MyLog.d("DeviceConnectHelper", "isConnected -> " + connected + ", device=" + crpBleDevice.getAddress());
        return this.connected;
    }

    public boolean isDisConnected() {
        return !isConnected();
    }

    // Runs connect() on a worker scheduler and delivers the result on the main thread.
    public Observable getConnectObservable(
            Context context,
            String address) {
        MyLog.d("DeviceConnectHelper", "getConnectObservable created, address=" + address
                + ", context=" + MyLog.contextOf(context));
        // Nothing connects here; connect runs later, when the callable's call method is invoked
        // with the captured address and context.
        ConnectCallable connectCallable = new ConnectCallable(this, address, context);
        Observable observable = Observable.fromCallable(connectCallable)
                .subscribeOn(Schedulers.io())
                .flatMap(new ListenerAdapter(this, address));
        return observable.observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns false on hardware with no Bluetooth adapter; the context is used only in the log
     * line.
     */
    public boolean isBluetoothEnable(Context context) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            MyLog.w("DeviceConnectHelper", "isBluetoothEnable -> false, adapter is null, context=" + MyLog.contextOf(context));
            return false;
        }
        boolean enabled = bluetoothAdapter.isEnabled();
        MyLog.d("DeviceConnectHelper", "isBluetoothEnable -> " + enabled + ", context=" + MyLog.contextOf(context));
        return enabled;
    }
}
