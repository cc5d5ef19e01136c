/*
 * Builds module 6 translation packets by serializing the given message, TranslateStatus on op 15
 * and TranslateInfo on op 16. Neither argument is checked, so both must be non-null.
 */
package com.dravelio.protocol;

import com.dravelio.glasses.conn.protos.TranslateInfo;
import com.dravelio.glasses.conn.protos.TranslateStatus;

/**
 * Translation command builders (Module 6, op 15/16).
 */
public class TranslateCommands {

    public static byte[] buildTranslateStatus(TranslateStatus translateStatus) {
        return PacketBuilder.buildPacketWithPayload(6, 15, translateStatus.toByteArray());
    }

    public static byte[] buildTranslateInfo(TranslateInfo translateInfo) {
        return PacketBuilder.buildPacketWithPayload(6, 16, translateInfo.toByteArray());
    }
}
