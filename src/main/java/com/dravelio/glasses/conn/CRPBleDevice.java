/*
 * One pair of glasses by address. connect() opens the main GATT link with MainGattCallback and
 * returns the GlassesBleConnection that sends commands over it. The callback walks the link up:
 * connected -> service discovery (GattServiceManager) -> notifications on (NotifyEnabler) -> MTU
 * (GattConnection) -> ready, and then the licence flow starts. Writes are pumped slice by slice
 * from the write callback, notifications go to the connection's GlassesCommandDispatcher, and
 * every state reaches the connection's ConnectionStateNotifier.
 */
package com.dravelio.glasses.conn;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.dravelio.app.AppContext;
import com.dravelio.ble.gatt.GattServiceManager;
import com.dravelio.command.GattCacheHelper;
import com.dravelio.command.GlassesCommandDispatcher;
import com.dravelio.command.NotifyEnabler;
import com.dravelio.command.PacketWriter;
import com.dravelio.command2.MessageSender;
import com.dravelio.gatt.GattConnection;
import com.dravelio.glasses.impl.ConnectionStateNotifier;
import com.dravelio.glasses.impl.GlassesBleConnection;
import com.dravelio.glasses.util.BleLog;
import com.dravelio.handler.MainHandler;
import com.dravelio.license.LicenseManager;

public class CRPBleDevice {

    /** ATT MTU asked for once notifications are on; GattConnection caps what it uses. */
    private static final int REQUEST_MTU = 247;

    private final Context context;
    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private GlassesBleConnection connection;
    private volatile boolean connected;

    public CRPBleDevice(Context context, BluetoothDevice device) {
        this.context = context;
        this.device = device;
    }

    public String getAddress() {
        return device.getAddress();
    }

    @SuppressLint("MissingPermission")
    public String getName() {
        return device.getName();
    }

    public BluetoothDevice getBluetoothDevice() {
        return device;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Opens the main link and returns its connection at once; the link reports its states to the
     * connection's state listener, CONNECTED when commands can be sent.
     */
    @SuppressLint("MissingPermission")
    public synchronized CRPBleConnection connect() {
        if (gatt != null && connection != null) {
            return connection;
        }
        GlassesBleConnection conn = new GlassesBleConnection();
        conn.callbackRegistry = new GlassesCommandDispatcher();
        conn.connectionStateNotifier = new ConnectionStateNotifier();
        connection = conn;
        MessageSender.getInstance().reset();
        PacketWriter.getInstance().reset();
        AppContext.setDeviceAddress(getAddress());
        AppContext.setDeviceName(getName());
        AppContext.setMac(getAddress());
        conn.connectionStateNotifier.onConnectionStateChange(BluetoothProfile.STATE_CONNECTING);
        gatt = device.connectGatt(context, false, new MainGattCallback(conn), BluetoothDevice.TRANSPORT_LE);
        GattConnection.getInstance().setGatt(gatt);
        return conn;
    }

    @SuppressLint("MissingPermission")
    public synchronized void disconnect() {
        BluetoothGatt current = gatt;
        if (current == null) {
            return;
        }
        if (connected) {
            // The link answers with STATE_DISCONNECTED, which cleans up.
            current.disconnect();
        } else {
            onLinkLost(current, connection);
        }
    }

    private synchronized void onLinkLost(BluetoothGatt lost, GlassesBleConnection conn) {
        if (lost != gatt) {
            return;
        }
        connected = false;
        gatt = null;
        connection = null;
        MessageSender.getInstance().reset();
        PacketWriter.getInstance().reset();
        LicenseManager.getInstance().disconnect();
        if (GattConnection.getInstance().getGatt() == lost) {
            GattConnection.getInstance().setGatt(null);
        }
        GattCacheHelper.refreshGattCache(lost);
        conn.connectionStateNotifier.onConnectionStateChange(BluetoothProfile.STATE_DISCONNECTED);
    }

    /**
     * The main link's GATT callback. Each step of the set-up is posted to the main looper, because
     * a stack may call back before the call that caused it has returned.
     */
    private class MainGattCallback extends BluetoothGattCallback {

        private final GlassesBleConnection conn;
        private final NotifyEnabler notifyEnabler = new NotifyEnabler();

        MainGattCallback(GlassesBleConnection conn) {
            this.conn = conn;
        }

        private boolean isStale(BluetoothGatt g) {
            return g != gatt;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            BleLog.i("onConnectionStateChange status: " + status + ", newState: " + newState);
            if (isStale(g)) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                GattConnection.getInstance().setGatt(g);
                GattServiceManager.getInstance().scheduleServiceDiscovery(g);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                onLinkLost(g, conn);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (isStale(g)) {
                return;
            }
            GattServiceManager serviceManager = GattServiceManager.getInstance();
            if (serviceManager.identifyGlassesDevice(g.getServices())) {
                notifyEnabler.setCharacteristics(serviceManager.getCharacteristics().getCharacteristics());
                if (notifyEnabler.enableNotify(g)) {
                    requestMtu(g);
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            MainHandler.runDelayed(() -> {
                if (isStale(g)) {
                    return;
                }
                notifyEnabler.removeCharacteristic(descriptor.getCharacteristic());
                if (notifyEnabler.enableNotify(g)) {
                    requestMtu(g);
                }
            }, 0L);
        }

        @SuppressLint("MissingPermission")
        private void requestMtu(BluetoothGatt g) {
            notifyEnabler.setHandleComplete(true);
            g.requestMtu(REQUEST_MTU);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            BleLog.i("onMtuChanged: " + mtu + ", status: " + status);
            if (isStale(g) || connected) {
                return;
            }
            GattConnection.getInstance().applyMtuLimit(mtu);
            connected = true;
            LicenseManager.getInstance().markReady();
            LicenseManager.getInstance().queryLicense();
            conn.connectionStateNotifier.onConnectionStateChange(BluetoothProfile.STATE_CONNECTED);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (isStale(g)) {
                return;
            }
            // The next slice goes out after this write call has returned and moved the offset on.
            MainHandler.runDelayed(() -> PacketWriter.getInstance().pumpWrites(), 0L);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            if (isStale(g)) {
                return;
            }
            conn.callbackRegistry.onCharacteristicChanged(characteristic);
        }
    }
}
