/*
 * Builds module 3 flow-status packets: op 5 is sent header-only to exit the AI dialogue, while op 4
 * carries a FlowStatus message holding only the requested type.
 */
package com.dravelio.protocol;

import com.dravelio.glasses.conn.protos.FlowStatus;

/**
 * Flow-status command builders (Module 3).
 */
public class FlowCommands {

    public static byte[] buildAiDialogueExit() {
        return PacketBuilder.buildPacket(3, 5);
    }

    public static byte[] buildFlowStatus(FlowStatus.FlowStatusType type) {
        byte[] payload = FlowStatus.newBuilder().setType(type).build().toByteArray();
        return PacketBuilder.buildPacketWithPayload(3, 4, payload);
    }
}
