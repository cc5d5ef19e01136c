/*
 * Stand-in for the pay-certification SDK's packet buffer (app.device.PacketBuilder): bytes and
 * big-endian ints appended in order. It grows past the size it was made with when more is put, and
 * data always holds exactly the bytes put.
 */
package app.device;

import java.util.Arrays;

public class PacketBuilder {
    public byte[] data;
    private byte[] buffer;
    private int size;

    public PacketBuilder(int capacity) {
        buffer = new byte[Math.max(capacity, 0)];
        data = new byte[0];
    }

    public void putByte(byte value) {
        ensure(1);
        buffer[size++] = value;
        data = Arrays.copyOf(buffer, size);
    }

    public void putInt(int value) {
        ensure(4);
        buffer[size++] = (byte) (value >>> 24);
        buffer[size++] = (byte) (value >>> 16);
        buffer[size++] = (byte) (value >>> 8);
        buffer[size++] = (byte) value;
        data = Arrays.copyOf(buffer, size);
    }

    private void ensure(int more) {
        if (size + more > buffer.length) {
            buffer = Arrays.copyOf(buffer, size + more);
        }
    }
}
