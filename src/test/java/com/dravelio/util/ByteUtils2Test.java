package com.dravelio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravelio.protocol.PacketBuilder;

import org.junit.Test;

public class ByteUtils2Test {

    @Test
    public void frameLengthReadsBackAsTheDispatcherReadsIt() {
        byte[] frame = PacketBuilder.buildPacketWithPayload(2, 21, new byte[300]);
        assertEquals(306, frame.length);
        // GlassesCommandDispatcher.appendPacket: bytesToInt(value[3], value[2]) + 6
        assertEquals(300, ByteUtils2.bytesToInt(frame[3], frame[2]));
        assertArrayEquals(new byte[]{0x4D, 0x59, 0, 0, 2, 21}, PacketBuilder.buildPacket(2, 21));
    }

    @Test
    public void shortAndIntEncodingsInvert() {
        // FileChunkReader chains the CRC through shortToBytes / bytesToShort(b[0], b[1]).
        byte[] crc = ByteUtils2.shortToBytes(0xFEEA);
        assertEquals(0xFEEA, ByteUtils2.bytesToShort(crc[0], crc[1]));
        // CommandState reads a 4-byte error code with readInt.
        assertEquals(70000, ByteUtils2.readInt(ByteUtils2.intToBytes(70000)));
        assertEquals(-1, ByteUtils2.readInt(ByteUtils2.intToBytes(-1)));
    }

    @Test
    public void onlyAnEmptyReplyIsSuccess() {
        assertTrue(ByteUtils2.isSuccessResponse(null));
        assertTrue(ByteUtils2.isSuccessResponse(new byte[0]));
        assertFalse(ByteUtils2.isSuccessResponse(new byte[]{0, 0, 0, 5}));
    }
}
