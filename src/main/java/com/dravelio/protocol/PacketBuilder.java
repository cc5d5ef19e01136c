/*
 * Frames every command as a 6-byte header followed by the payload: the two sync bytes, a two-byte
 * payload length from ByteUtils2, a module byte and a command byte. All per-domain command classes
 * call buildPacket or buildPacketWithPayload.
 */
package com.dravelio.protocol;

import com.dravelio.gatt.GattConnection;
import com.dravelio.util.ByteUtils2;

/**
 * Base packet frame builder.
 *
 * All packet construction utilities live here; concrete builders are in the per-domain classes
 * that group commands behind the opcode namespace they belong to.
 */
public class PacketBuilder {

    public static int getMaxPayloadSize() {
        return GattConnection.getInstance().getMtu();
    }

    /**
     * Builds a 6-byte header-only packet (no payload).
     */
    public static byte[] buildPacket(int module, int command) {
        return buildPacketWithPayload(module, command, null);
    }

    /**
     * Builds a command packet with optional payload.
     *
     * @param module  module/type
     * @param command command sub-id
     * @param payload optional payload bytes
     * @return full command packet bytes
     */
    public static byte[] buildPacketWithPayload(int module, int command, byte[] payload) {
        // An empty payload gives length 0 and a 6-byte packet; a 3-byte payload gives 9 bytes,
        // with the payload at offsets 6 to 8.
        int length = ByteUtils2.isEmpty(payload) ? 0 : payload.length;
        byte[] packet = new byte[6 + length];
        // Sync header "MY".
        packet[0] = 0x4D;
        packet[1] = 0x59;

        byte[] lengthBytes = ByteUtils2.lengthToBytes(length);
        packet[2] = lengthBytes[0];
        packet[3] = lengthBytes[1];

        // Module and command are truncated to one byte each, so module -1 is written as 0xFF.
        packet[4] = (byte) module;
        packet[5] = (byte) command;

        if (length > 0) {
            System.arraycopy(payload, 0, packet, 6, payload.length);
        }
        return packet;
    }
}
