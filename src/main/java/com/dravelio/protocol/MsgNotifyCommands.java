/*
 * Builds module 6 message-notification packets: op 11 is read header-only or written with a
 * MsgNotifyConfig, and op 12 pushes a single MsgNotifyInfo.
 */
package com.dravelio.protocol;

import com.dravelio.glasses.conn.protos.MsgNotifyConfig;
import com.dravelio.glasses.conn.protos.MsgNotifyInfo;

/**
 * Message notification command builders (Module 6, op 11/12).
 */
public class MsgNotifyCommands {

    /** Module 6, op 11. */
    public static byte[] buildMsgNotifyQuery() {
        return PacketBuilder.buildPacket(6, 11);
    }

    /** Module 6, op 11, payload {@code MsgNotifyConfig}. */
    public static byte[] buildMsgNotifyConfig(MsgNotifyConfig msgNotifyConfig) {
        return PacketBuilder.buildPacketWithPayload(6, 11, msgNotifyConfig.toByteArray());
    }

    /** Module 6, op 12, payload {@code MsgNotifyInfo}. */
    public static byte[] buildMsgNotifyInfo(MsgNotifyInfo msgNotifyInfo) {
        // The info message is serialized as given, so a null argument throws before any packet
        // exists.
        return PacketBuilder.buildPacketWithPayload(6, 12, msgNotifyInfo.toByteArray());
    }
}
