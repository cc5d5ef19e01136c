/*
 * Handles GATT events for the dedicated OTA link. It moves the link through connect, service
 * discovery, notification enabling and MTU negotiation, and only then tells the owner it is
 * connected. Every callback first checks that its gatt is still the shared other GATT, and any
 * other handle is treated as stale and dropped. Write acknowledgements are passed to
 * CommandSender, and notified data goes to the owner's receive path.
 */
package com.dravelio.jieli;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import com.dravelio.command.GattCacheHelper;
import com.dravelio.command.NotifyEnabler;
import com.dravelio.ble.gatt.GattServiceManager;
import com.dravelio.gatt.GattConnection;
import com.dravelio.glasses.util.BleLog;
import com.dravelio.util.ByteUtils2;

import java.util.List;

public class OtaGattCallback extends BluetoothGattCallback {

    public final JieLiOtaManager owner;
    public final NotifyEnabler notifyEnabler;
    /**
     * Set only when the MTU request follows the notification-enabling chain. This lets only that
     * MTU change, and not an unrequested one, report the link as connected.
     */
    public boolean mtuRequested;

    public OtaGattCallback(JieLiOtaManager owner) {
        this.owner = owner;
        this.notifyEnabler = new NotifyEnabler();
        mtuRequested = false;
    }

    /**
     * Returns true for a null gatt or for any handle other than the registered other GATT. Such a
     * handle has its cache refreshed, and every caller then ignores the event.
     */
    public static boolean isStaleCallback(BluetoothGatt gatt) {
        if (gatt != null && GattConnection.getInstance().getOtherGatt() == gatt) {
            return false;
        }
        BleLog.i("ignore stale OTA GATT callback");
        GattCacheHelper.refreshGattCache(gatt);
        if (gatt != null && GattConnection.getInstance().getOtherGatt() == gatt) {
            GattConnection.getInstance().setOtherGatt(null);
        }
        return true;
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        if (isStaleCallback(gatt)) return;
        // 通过服务管理器识别 OTA 服务
        GattServiceManager serviceManager = GattServiceManager.getInstance();
        // Notifications are enabled only if the OTA service is recognised. Otherwise the chain
        // stops here and the owner is never told the link is connected.
        if (serviceManager.identifyOtaService(gatt.getServices())) {
            List<BluetoothGattCharacteristic> characteristics = serviceManager.getServices().getNotificationCharacteristics();
            notifyEnabler.setCharacteristics(characteristics);
            notifyEnabler.enableNotify(gatt);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        BleLog.i("OTA BleGattCallback：onConnectionStateChange \nstatus: " + status + "\nnewState: " + newState);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // A connect event only records the device, notifies CommandSender and starts
            // discovery. The owner hears about the connection later, from onMtuChanged.
            if (isStaleCallback(gatt)) return;

            BluetoothDevice device = gatt.getDevice();
            if (device != null) {
                owner.currentDevice = device;
            }
            CommandSender.getInstance().onConnected();
            // 开始发现 OTA 连接的服务
            GattServiceManager.getInstance().scheduleServiceDiscovery(gatt);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Only a disconnect of the current other GATT is forwarded to the owner; stale handles
            // are only refreshed. The shared handle is cleared after the owner has been notified.
            if (gatt != null && GattConnection.getInstance().getOtherGatt() == gatt) {
                if (owner != null) {
                    owner.handleConnectionState(gatt == null ? null : gatt.getDevice(), newState);
                }
            }
            GattCacheHelper.refreshGattCache(gatt);
            // 清除当前 OTA 连接
            if (gatt != null && GattConnection.getInstance().getOtherGatt() == gatt) {
                GattConnection.getInstance().setOtherGatt(null);
            }
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
        if (isStaleCallback(gatt)) return;
        // The new MTU reaches CommandSender before the owner is told the link is connected.
        CommandSender.getInstance().setMtu(mtu);
        BleLog.i("OTA onMtuChanged: " + mtu);
        if (mtuRequested) {
            mtuRequested = false;
            if (owner != null) {
                owner.handleConnectionState(gatt == null ? null : gatt.getDevice(), BluetoothProfile.STATE_CONNECTED);
            }
        }
        if (owner != null) {
            owner.onMtuChanged(gatt, mtu, status);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        if (isStaleCallback(gatt)) return;
        BleLog.i("OTA onDescriptorWrite: status=" + status + ", value=" + ByteUtils2.toHexString(descriptor.getValue()));
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        notifyEnabler.removeCharacteristic(characteristic);
        // Each descriptor write marks its characteristic enabled and calls enableNotify again. A
        // true result starts the MTU request, with the size taken from the owner's Bluetooth
        // option.
        if (notifyEnabler.enableNotify(gatt)) {
            // 请求 MTU，MTU 变更后再通知连接成功
            mtuRequested = true;
            int mtu = owner.getBluetoothOption().getMtu();
            BleLog.i("requestMtu: " + mtu);
            gatt.requestMtu(mtu);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        if (isStaleCallback(gatt)) return;
        BleLog.i("OTA onCharacteristicWrite: " + characteristic.getUuid() + ", status=" + status);
        BleLog.i("OTA onCharacteristicWrite: " + ByteUtils2.toHexString(characteristic.getValue()));
        // Every write acknowledgement is passed to CommandSender, whatever its status.
        CommandSender.getInstance().onWriteComplete();
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        if (isStaleCallback(gatt)) return;
        BleLog.i("OTA onCharacteristicChanged: " + characteristic.getUuid());
        byte[] data = characteristic.getValue();
        BleLog.i("OTA onCharacteristicChanged: " + ByteUtils2.toHexString(data));
        if (owner != null) {
            // The raw notification bytes go to the base class's receive handler, tagged with this
            // gatt's device.
            owner.onReceiveDeviceData(gatt.getDevice(), data);
        }
    }

}
