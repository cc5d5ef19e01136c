/*
 * Builds module 6 AI packets: op 7 is a header-only query, and op 8 carries a serialized
 * AiDialogueInfo, which must be non-null.
 */
package com.dravelio.protocol;

import com.dravelio.glasses.conn.protos.AiDialogueInfo;

/**
 * AI command builders (Module 6, op 7/8).
 */
public class AiCommands {

    public static byte[] buildAiQuery() {
        return PacketBuilder.buildPacket(6, 7);
    }

    public static byte[] buildAiDialogue(AiDialogueInfo aiDialogueInfo) {
        return PacketBuilder.buildPacketWithPayload(6, 8, aiDialogueInfo.toByteArray());
    }
}
