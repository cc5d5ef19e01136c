/*
 * Writes one message at a time to the glasses. MessageSender hands over a queued message through
 * startWrite, which claims the writer, records the command in CommandState and writes
 * the first slice. Each later pumpWrites call writes the next slice. When a call finds nothing
 * left, the writer becomes ready again and MessageSender.onWriteCompleted receives the type. If
 * the characteristic or connection is missing, the default GATT is disconnected instead.
 */
package com.dravelio.command;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.dravelio.ble.gatt.BleCharacteristics;
import com.dravelio.ble.gatt.GattServiceManager;
import com.dravelio.command2.CommandMessage;
import com.dravelio.command2.MessageSender;
import com.dravelio.gatt.GattConnection;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.util.BleLog;
import com.dravelio.protocol.PacketBuilder;
import com.dravelio.util.ByteUtils2;

/**
 * 使用 PacketBuilder 把外部 payload 按 BLE 包大小逐包写入 GATT characteristic。
 * 管理 payload 的写入进度（offset / ready），逐包写入 BLE
 */
public class PacketWriter extends GattDisconnector {

    /**
     * Message currently being written; it is replaced only while ready is true.
     */
    public byte[] payload;
    /**
     * False from the moment a message is claimed until a call after its last slice reports
     * completion; reset() forces it back to true.
     */
    public boolean ready;
    /**
     * Number of bytes already accepted by writeCharacteristic; it advances only on a successful
     * write, so a rejected slice is retried from the same position.
     */
    public int offset;
    // 0: MESSAGE_CMD, 1: MESSAGE_ASR
    public int messageType;
    /**
     * Outcome of one writeNextPacket call; PACKET_REJECTED changes no state and triggers nothing,
     * so the retry waits for the next pump.
     */
    public enum WriteResult {
        PACKET_SENT,
        PACKET_REJECTED,
        MESSAGE_COMPLETED,
        CONNECTION_INVALID,
    }

    public static class InstanceHolder {
        public static final PacketWriter sInstance = new PacketWriter();
        static {
            sInstance.payload = null;
            sInstance.ready = true;
            sInstance.offset = 0;
            sInstance.messageType = CommandMessage.TYPE_COMMAND;
        }
    }

    public static PacketWriter getInstance() {
        return InstanceHolder.sInstance;
    }

    public void enqueue(byte[] payload, CommandMessage.Priority priority, CRPCommandCallback callback) {
        // Payloads that ByteUtils2.isSuccessResponse accepts are dropped without being queued, and
        // their callback is never called.
        if (ByteUtils2.isSuccessResponse(payload)) {
            return;
        }

        // Always queued as type 0, so it is sent on the fe11 characteristic and its callback is
        // recorded in CommandState.
        CommandMessage message = new CommandMessage(payload, CommandMessage.TYPE_COMMAND, priority, callback);
        MessageSender.getInstance().sendMessage(message);
    }

    public void enqueueHighPriority(byte[] payload) {
        enqueueMessage(payload, CommandMessage.TYPE_COMMAND, CommandMessage.Priority.HIGH);
    }

    public void enqueueNormal(byte[] payload) {
        enqueueMessage(payload, CommandMessage.TYPE_COMMAND, CommandMessage.Priority.NORMAL);
    }

    public void enqueueVoiceMessage(byte[] payload) {
        BleLog.d("ASR_AUTH_FLOW insertVoiceMessage: len=" + (payload == null ? 0 : payload.length)
                + ", priority=" + CommandMessage.Priority.NORMAL + ", data=" + ByteUtils2.toHex(payload));
        enqueueMessage(payload, CommandMessage.TYPE_DATA, CommandMessage.Priority.NORMAL);
    }

    public synchronized void reset() {
        offset = 0;
        ready = true;
    }

    public final WriteResult writeNextPacket() {
        // Completion is detected only on a call made after the last slice was sent. For example, a
        // 500-byte payload with a 180-byte limit goes out as 180, 180 and 140 bytes, and the
        // fourth call finds 0 remaining and returns MESSAGE_COMPLETED.
        int remaining = payload.length - offset;
        int packetSize = PacketBuilder.getMaxPayloadSize();
        if (remaining <= packetSize) {
            packetSize = remaining;
            if (packetSize <= 0) {
                offset = 0;
                ready = true;
                return WriteResult.MESSAGE_COMPLETED;
            }
        }

        BluetoothGattCharacteristic characteristic = null;
        BleCharacteristics chs = GattServiceManager.getInstance().getCharacteristics();
        if (chs != null) {
            // ASR messages go to the data characteristic; every other type goes to the fe11
            // characteristic.
            characteristic = messageType == CommandMessage.TYPE_DATA
                    ? chs.getDataCharacteristic()
                    : chs.getFe11Characteristic();
        }

        BluetoothGatt gatt = GattConnection.getInstance().getGatt();
        // Returns before copying, so offset and ready are unchanged; the caller then disconnects
        // the default GATT.
        if (characteristic == null || gatt == null) {
            if (messageType == CommandMessage.TYPE_DATA) {
                BleLog.d("ASR_AUTH_FLOW ASR characteristic unavailable: characteristic=" + characteristic + ", gatt=" + gatt);
            }
            BleLog.d("characteristic = " + characteristic + ", gatt = " + gatt);
            return WriteResult.CONNECTION_INVALID;
        }

        byte[] data = new byte[packetSize];
        System.arraycopy(payload, offset, data, 0, packetSize);

        characteristic.setValue(data);
        if (messageType == CommandMessage.TYPE_DATA) {
            BleLog.i("ASR_AUTH_FLOW write ASR packet: index=" + offset
                    + ", packetLen=" + packetSize + ", remaining=" + remaining
                    + ", uuid=" + characteristic.getUuid() + ", data=" + ByteUtils2.toHex(data));
        }
        BleLog.i("writeCharacteristic WriteType: " + characteristic.getWriteType());
        boolean success = gatt.writeCharacteristic(characteristic);
        BleLog.i("writeCharacteristic: " + success);
        if (messageType == CommandMessage.TYPE_DATA) {
            BleLog.i("ASR_AUTH_FLOW write ASR packet result: success=" + success
                    + ", writeIndex=" + offset + "/" + (payload != null ? payload.length : 0));
        }
        if (success) {
            offset += packetSize;
            return WriteResult.PACKET_SENT;
        }
        return WriteResult.PACKET_REJECTED;
    }

    public void pumpWrites() {
        int type;
        WriteResult result;
        // Reads the type and writes under the same lock as startWrite, so a new message
        // cannot replace the payload mid-slice; the follow-up calls run outside the lock.
        synchronized (this) {
            type = messageType;
            result = writeNextPacket();
        }

        if (result == WriteResult.MESSAGE_COMPLETED) {
            MessageSender.getInstance().onWriteCompleted(type);
        } else if (result == WriteResult.CONNECTION_INVALID) {
            GattDisconnector.disconnectDefaultGatt();
        }
    }

    public static void enqueueMessage(byte[] payload, int messageType, CommandMessage.Priority priority) {
        if (ByteUtils2.isSuccessResponse(payload)) {
            return;
        }

        CommandMessage message = new CommandMessage(payload, messageType, priority);
        MessageSender.getInstance().sendMessage(message);
    }

    /**
     * 开始写入 MessageSender 交给的下一条消息。
     * 如果当前正忙（ready=false，上一条消息尚未发完），则不处理该消息。
     * @return true 表示消息已开始写入，false 表示还不能处理，等下一次调用
     */
    public boolean startWrite(CommandMessage message) {
        int type;
        WriteResult result;
        synchronized (this) {
            BleLog.d("writeCompleted: " + ready);
            if (!ready) {
                return false;
            }
            this.messageType = message.getType();
            payload = message.getPayload();
            ready = false;
            BleLog.i("message type: " + this.messageType);
            BleLog.i("write message: " + ByteUtils2.toHex(payload));
            if (messageType == CommandMessage.TYPE_DATA) {
                BleLog.i("ASR_AUTH_FLOW dispatch ASR message: len=" + (payload != null ? payload.length : 0)
                        + ", data=" + ByteUtils2.toHex(payload));
            }
            CommandState.getInstance().setCurrentType(messageType);
            if (messageType == CommandMessage.TYPE_COMMAND) {
                // For commands, payload bytes 4 and 5 are stored as model and feature so that a
                // response or timeout can be matched to this callback; a command payload must
                // therefore hold at least 6 bytes.
                CommandState.getInstance().beginCommand(payload[4], payload[5], message.getCallback());
            }
            type = messageType;
            result = writeNextPacket();
        }

        // Handled after the lock is released, so MessageSender's completion handling does not run
        // while this writer's monitor is held.
        if (result == WriteResult.MESSAGE_COMPLETED) {
            MessageSender.getInstance().onWriteCompleted(type);
        } else if (result == WriteResult.CONNECTION_INVALID) {
            GattDisconnector.disconnectDefaultGatt();
        }
        // Returns true even when the first write was rejected or the connection was invalid,
        // because the writer now owns the message.
        return true;
    }

}
