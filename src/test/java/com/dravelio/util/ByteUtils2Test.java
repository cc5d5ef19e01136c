package com.dravelio.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteUtils2Test {

    @Test
    public void shortAndIntEncodingsInvert() {
        // FileChunkReader chains the CRC through shortToBytes / bytesToShort(b[0], b[1]).
        byte[] crc = ByteUtils2.shortToBytes(0xFEEA);
        assertEquals(0xFEEA, ByteUtils2.bytesToShort(crc[0], crc[1]));
        // CommandState reads a 4-byte error code with readInt.
        assertEquals(70000, ByteUtils2.readInt(ByteUtils2.intToBytes(70000)));
        assertEquals(-1, ByteUtils2.readInt(ByteUtils2.intToBytes(-1)));
    }
}
