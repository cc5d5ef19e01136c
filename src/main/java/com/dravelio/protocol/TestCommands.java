/*
 * Wraps a serialized TestSlave message in a module 7, op 0 packet; the message must be non-null.
 */
package com.dravelio.protocol;

import com.dravelio.glasses.conn.protos.TestSlave;

/**
 * Slave test command builders (Module 7).
 */
public class TestCommands {

    public static byte[] buildTestSlave(TestSlave testSlave) {
        return PacketBuilder.buildPacketWithPayload(7, 0, testSlave.toByteArray());
    }
}
