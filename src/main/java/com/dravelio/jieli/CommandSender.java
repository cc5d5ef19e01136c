/*
 * Sender of the JieLi OTA link (the second GATT). send queues the bytes as an OTA message on
 * MessageSender, which hands them to sendPayload when the link is free. sendPayload writes them in
 * slices of the negotiated MTU less the 3-byte ATT header to the OTA write characteristic on
 * GattConnection's other GATT; each write completion (onWriteComplete) writes the next slice, and
 * after the last one a CleanupTask frees this sender and lets MessageSender send the next message.
 * An empty payload, one with no OTA link to write to, or one whose write is refused, is dropped
 * the same way.
 */
package com.dravelio.jieli;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;

import com.dravelio.ble.gatt.GattServiceManager;
import com.dravelio.command2.CommandMessage;
import com.dravelio.command2.MessageSender;
import com.dravelio.gatt.GattConnection;
import com.dravelio.glasses.util.BleLog;

import java.util.Arrays;

public class CommandSender {
    private static final int DEFAULT_MTU = 23;
    private static final CommandSender INSTANCE = new CommandSender();

    public static CommandSender getInstance() {
        return INSTANCE;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int mtu = DEFAULT_MTU;
    /** The payload being written, null while the sender is free. */
    private byte[] payload;
    private int offset;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;

    public void send(byte[] data) {
        MessageSender.getInstance().sendMessage(new CommandMessage(CommandMessage.TYPE_OTA, data));
    }

    /**
     * Returns false only while an earlier payload is still being written.
     */
    public synchronized boolean sendPayload(byte[] data) {
        if (payload != null) {
            return false;
        }
        payload = data == null ? new byte[0] : data;
        offset = 0;
        gatt = GattConnection.getInstance().getOtherGatt();
        OtaCharacteristics services = GattServiceManager.getInstance().getServices();
        characteristic = services == null ? null : services.getWriteCharacteristic();
        if (gatt == null || characteristic == null || payload.length == 0) {
            BleLog.i("OTA send: no OTA link or nothing to write, payload dropped");
            handler.post(new CleanupTask(this));
            return true;
        }
        writeNext();
        return true;
    }

    public synchronized void onWriteComplete() {
        if (payload == null || offset == 0) {
            return;
        }
        if (offset < payload.length) {
            writeNext();
        } else {
            offset = 0;
            handler.post(new CleanupTask(this));
        }
    }

    public synchronized void reset() {
        payload = null;
        offset = 0;
        gatt = null;
        characteristic = null;
    }

    /** A new OTA link starts with nothing in flight and the default MTU. */
    public synchronized void onConnected() {
        reset();
        mtu = DEFAULT_MTU;
    }

    public synchronized void setMtu(int mtu) {
        this.mtu = mtu;
    }

    @SuppressLint("MissingPermission")
    private void writeNext() {
        int end = Math.min(payload.length, offset + Math.max(1, mtu - 3));
        byte[] slice = Arrays.copyOfRange(payload, offset, end);
        offset = end;
        characteristic.setValue(slice);
        if (!gatt.writeCharacteristic(characteristic)) {
            BleLog.i("OTA send: write refused, payload dropped");
            offset = 0;
            handler.post(new CleanupTask(this));
        }
    }
}
