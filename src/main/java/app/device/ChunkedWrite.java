/*
 * Frames a byte payload for the device's writer. call splits the payload into 16-byte pieces when
 * it is longer than 16 bytes, wraps each piece in a header carrying the command and the piece's
 * index, and hands each frame to connection.writer.onWrite in order. Write outcomes are only
 * logged, and call returns true whatever they are, so a caller cannot learn from the result that a
 * packet failed.
 */
package app.device;

import java.util.ArrayList;

import ota.BtOtaManager;

import util.BackgroundTask;
import util.ByteTools;

/**
 * Splits a payload into 16-byte packets and writes each one in a background thread.
 */
public final class ChunkedWrite extends BackgroundTask {

    /**
     * The Payload.
     */
    public final byte[] payload;
    /**
     * The Connection.
     */
    public final DeviceConnection connection;
    /**
     * The Command.
     */
    public final byte command;

    /**
     * Instantiates a new Chunked write.
     *
     * @param connection the connection
     * @param payload    the payload
     * @param command    the command
     */
    public ChunkedWrite(DeviceConnection connection, byte[] payload, byte command) {
        this.connection = connection;
        this.payload = payload;
        this.command = command;
    }

    @Override
    public final Boolean call() {

        // A null payload counts as length 0 here, so the size check below does not throw.
        final int length = payload == null ? 0 : payload.length;
        final ArrayList<byte[]> list = new ArrayList<>();

        // 对已拷贝数据进行计数
        int pos = 0;
        final int MAX_PACKET_SIZE = 16;
        boolean isLastPacket = false;

        // Payloads of 16 bytes or fewer go out as one packet holding the original array, and only
        // longer ones are split.
        if (length > MAX_PACKET_SIZE) {
            // 总最大包数是否有余数
            int remainderLength = length % MAX_PACKET_SIZE;
            isLastPacket = remainderLength != 0;
            // Example: 40 bytes gives remainder 8, so totalSize is 40 / 16 + 1 = 3 packets of 16,
            // 16 and 8 bytes. 32 bytes gives remainder 0 and exactly 2 full packets.
            final int totalSize = isLastPacket ? (length / MAX_PACKET_SIZE + 1) : (length / MAX_PACKET_SIZE);
            for (int i = 0; i < totalSize; i++) {
                byte[] subPackage;
                // Only the final packet of a payload with a remainder is short. pos has already
                // advanced by 16 for each earlier packet, so it points at the leftover bytes.
                if (isLastPacket && i == totalSize - 1) {
                    // 为最后一包
                    subPackage = new byte[remainderLength];
                    try {
                        if (remainderLength > 0) {
                            System.arraycopy(payload, pos, subPackage, 0, remainderLength);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    list.add(subPackage);
                    break;
                } else {
                    subPackage = new byte[MAX_PACKET_SIZE];
                    try {
                        System.arraycopy(payload, pos, subPackage, 0, MAX_PACKET_SIZE);
                        // pos advances only after the copy succeeds.
                        pos += MAX_PACKET_SIZE;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    list.add(subPackage);
                }
            }
        } else {
            list.add(payload);
        }

        // Frame layout is 0xAA, 0xBB, command, packet index, then the piece length written through
        // putInt, then the piece bytes.
        for (int index = 0; index < list.size(); index++) {
            final byte[] packageBytes = list.get(index);
            PacketBuilder buffer = new PacketBuilder(packageBytes.length + 4);
            buffer.putByte((byte) 0xAA);
            buffer.putByte((byte) 0xBB);
            buffer.putByte(command);
            // The cast to byte keeps only the low 8 bits of the index, so packet 256 would carry
            // index 0.
            buffer.putByte((byte) index);

            buffer.putInt(packageBytes.length);
            for (byte aPackageBytes : packageBytes) {
                buffer.putByte(aPackageBytes);
            }

            final byte[] chunk = (byte[]) buffer.data;
            // Each write's Boolean result is logged with the frame in hex. A false result does not
            // stop the remaining packets.
            final Boolean success = connection.writer.onWrite(chunk);
            BtOtaManager.info("onResponse: sendBle ->" + success + "\ndata:" + ByteTools.toHex(chunk));
        }

        return true;
    }

    /**
     * The value returned by call is not used.
     */
    @Override
    public final void onResult(Object result) {
    }
}
