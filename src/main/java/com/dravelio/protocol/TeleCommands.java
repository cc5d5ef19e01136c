/*
 * Builds module 6 tele packets on ops 0 to 7: config and state queries go header-only, while play
 * state, play, file deletion, title change and timestamp each serialize the given message. Nothing
 * is validated here, so every message argument must be non-null.
 */
package com.dravelio.protocol;

import com.dravelio.glasses.conn.protos.TeleDeleteFileInfo;
import com.dravelio.glasses.conn.protos.TeleModifyTitleInfo;
import com.dravelio.glasses.conn.protos.TelePlayInfo;
import com.dravelio.glasses.conn.protos.TelePlayStateInfo;
import com.dravelio.glasses.conn.protos.TeleTimestampInfo;

/**
 * Tele control command builders (Module 6, op 0-7).
 */
public class TeleCommands {

    /** Module 6, op 0. */
    public static byte[] buildTeleConfigQuery() {
        // Op 0 and op 1 carry no payload, so each packet is six bytes.
        return PacketBuilder.buildPacket(6, 0);
    }

    /** Module 6, op 1. */
    public static byte[] buildTeleStateQuery() {
        return PacketBuilder.buildPacket(6, 1);
    }

    /** Module 6, op 2. */
    public static byte[] buildTelePlayState(TelePlayStateInfo telePlayStateInfo) {
        return PacketBuilder.buildPacketWithPayload(6, 2, telePlayStateInfo.toByteArray());
    }

    /** Module 6, op 3. */
    public static byte[] buildTelePlay(TelePlayInfo telePlayInfo) {
        return PacketBuilder.buildPacketWithPayload(6, 3, telePlayInfo.toByteArray());
    }

    /** Module 6, op 5. */
    public static byte[] buildTeleDeleteFile(TeleDeleteFileInfo teleDeleteFileInfo) {
        return PacketBuilder.buildPacketWithPayload(6, 5, teleDeleteFileInfo.toByteArray());
    }

    /** Module 6, op 6. */
    public static byte[] buildTeleModifyTitle(TeleModifyTitleInfo teleModifyTitleInfo) {
        return PacketBuilder.buildPacketWithPayload(6, 6, teleModifyTitleInfo.toByteArray());
    }

    /** Module 6, op 7. */
    public static byte[] buildTeleTimestamp(TeleTimestampInfo teleTimestampInfo) {
        // The timestamp message is serialized as given on op 7, the highest tele op in this class.
        return PacketBuilder.buildPacketWithPayload(6, 7, teleTimestampInfo.toByteArray());
    }
}
