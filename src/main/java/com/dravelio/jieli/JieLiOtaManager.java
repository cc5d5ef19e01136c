/*
 * Adapts the BluetoothOTAManager base class to this app's GATT layer. Until connectBluetoothDevice
 * is called, it reports the app's existing connection to the initial device. Afterwards it opens a
 * separate GATT link through GattConnector, and OtaGattCallback calls handleConnectionState when
 * that link becomes ready or is lost. Outgoing OTA data goes through CommandSender, and release
 * resets the connection flags so the next session starts again from the initial-device path.
 */
package com.dravelio.jieli;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;

import com.jieli.jl_bt_ota.impl.BluetoothOTAManager;
import com.dravelio.command.GattCacheHelper;
import com.dravelio.glasses.CRPBleClient;
import com.dravelio.glasses.conn.CRPBleDevice;
import com.dravelio.glasses.util.BleLog;
import com.dravelio.gatt.GattConnection;
import com.dravelio.app.AppContext;
import com.dravelio.util.ByteUtils2;

public class JieLiOtaManager extends BluetoothOTAManager {
    /**
     * Resolved once in the constructor from the stored device address. It is null if the client
     * has no device for that address, and then the fallback connection checks always report
     * disconnected.
     */
    public final BluetoothDevice initialDevice;
    public BluetoothDevice currentDevice;
    public final OtaGattCallback gattCallback = new OtaGattCallback(this);
    public GattConnector gattConnector;
    /**
     * Together with connected, this picks the connection source. After a dedicated connection is
     * requested, only that link counts, and the getters return null until it connects instead of
     * falling back to the main connection.
     */
    public boolean connectRequested;
    public boolean connected;
    public ConnectionStateListener connectionListener;

    public JieLiOtaManager(Context context) {
        super(context);
        CRPBleClient client = CRPBleClient.create(context);
        String ota_address = AppContext.getDeviceAddress();
            BleLog.i("JieLiOTAManager: " + ota_address);
        CRPBleDevice device = client.getBleDevice(ota_address);
        this.initialDevice = (device == null) ? null : device.getBluetoothDevice();
        this.currentDevice=this.initialDevice;
    }
    public interface ConnectionStateListener {
        void onConnectionChanged(BluetoothDevice device, int newState);
    }
    public void notifyConnectionState( int newState) {
        handleConnectionState(getConnectedDevice(), newState);
    }

    @Override
    public void connectBluetoothDevice(BluetoothDevice device) {
        if (device == null) {
            // A null device gets status 2 at once for whatever device counts as connected, and no
            // link is opened.
            onBtDeviceConnection(getConnectedDevice(), 2);
        } else {
            this.currentDevice=device;
            this.connectRequested = true;
            // Clearing connected makes both getters return null until the new link reports
            // connected, so state from an earlier link is not reused.
            this.connected = false;
            this.gattConnector = new GattConnector(this.context, device);
            this.gattConnector.connect(this.gattCallback);
        }
    }

    @Override
    public void disconnectBluetoothDevice(BluetoothDevice device) {
        if (this.gattConnector != null) {
            // Disconnects whichever handle is stored as the other GATT, regardless of the device
            // argument. Nothing happens if no connection was requested in this session.
            GattConnector.disconnectGatt();
        }
    }

    @Override
    public BluetoothGatt getConnectedBluetoothGatt() {
        BluetoothGatt gatt = GattConnection.getInstance().getOtherGatt();
        if (this.connected && gatt != null) {
            return gatt;
        }
        if (this.connectRequested) {
            return null;
        }
        gatt = GattConnection.getInstance().getGatt();
        return isGattConnected(gatt, this.initialDevice) ? gatt : null;
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        if (this.connected && this.currentDevice != null) {
            return this.currentDevice;
        }
        if (this.connectRequested) {
            return null;
        }
        BluetoothGatt gatt = GattConnection.getInstance().getGatt();
        return isGattConnected(gatt, this.initialDevice) ? this.initialDevice : null;
    }

    @Override
    public void release() {
        super.release();
        BluetoothGatt gatt = GattConnection.getInstance().getOtherGatt();
        // The other GATT's cache is refreshed after the base release. The listener is then dropped
        // so no further connection events reach it.
        GattCacheHelper.refreshGattCache(gatt);
        this.gattConnector = null;
        this.connectRequested = false;
        this.connected = false;
        this.connectionListener=null;
    }

    @Override
    public boolean sendDataToDevice(BluetoothDevice device, byte[] data) {
        String address = device == null ? "null" : device.getAddress();
        int length = data == null ? 0 : data.length;
        BleLog.i("JieLiOTAManager sendDataToDevice: device="
                + address + ", len=" + length
                + ", data=" + ByteUtils2.toHexString(data));
        CommandSender.getInstance().send(data);
        // Always returns true. The data is only handed to CommandSender, so a failed write is not
        // visible through this result.
        return true;
    }

    /**
     * Requires both a matching address and a system-reported GATT connection. A missing Bluetooth
     * service or a SecurityException from the state query gives false.
     */
    public final boolean isGattConnected(BluetoothGatt gatt, BluetoothDevice device) {
        if (gatt == null || device == null) {
            return false;
        }
        BluetoothDevice gattDevice = gatt.getDevice();
        if (gattDevice == null || !TextUtils.equals(gattDevice.getAddress(), device.getAddress())) {
            return false;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null) {
            return false;
        }
        try {
            return manager.getConnectionState(device, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            BleLog.i("JieLiOTAManager getConnectionState failed: " + e.getMessage());
            return false;
        }
    }

    public final void handleConnectionState(BluetoothDevice device, int newState) {
        BleLog.i("JieLiOTAManager onConnectionStateChange: " + newState);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            if (device != null) {
                this.currentDevice = device;
            }
            this.connected = true;
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            this.connected = false;
        }
        // Maps the profile state to the value passed to the base class. Connected (2) becomes 1,
        // state 1 becomes 3, and everything else, including disconnected, becomes 0.
        int onBtStatus = newState == BluetoothProfile.STATE_CONNECTED ? 1 : (newState == BluetoothProfile.STATE_CONNECTING ? 3 : 0);
        // When no device is given, the currently connected device is used, and after a disconnect
        // that may itself be null.
        onBtDeviceConnection(device == null ? getConnectedDevice() : device, onBtStatus);
        if (this.connectionListener != null) {
            this.connectionListener.onConnectionChanged(device, newState);
        }
    }
}
