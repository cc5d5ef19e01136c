/*
 * Serializes navigation messages into module 6 packets on consecutive ops: session control 24,
 * search results 25, route options 26, guidance 27, end summary 28 and audio frames 29. Op 30 has
 * two forms, a header-only query and a NavFunctionConfig for settings. Every message argument is
 * serialized directly, so each must be non-null.
 */
package com.dravelio.protocol;

import com.dravelio.glasses.conn.protos.AudioFrame;
import com.dravelio.glasses.conn.protos.NavEndSummary;
import com.dravelio.glasses.conn.protos.NavFunctionConfig;
import com.dravelio.glasses.conn.protos.NavGuidanceInfo;
import com.dravelio.glasses.conn.protos.NavRouteOptionList;
import com.dravelio.glasses.conn.protos.NavSearchResult;
import com.dravelio.glasses.conn.protos.NavSessionCtrl;

/**
 * Navigation command builders (Module 6).
 */
public class NavCommands {

    public static byte[] buildNavSession(NavSessionCtrl navSessionCtrl) {
        return PacketBuilder.buildPacketWithPayload(6, 24, navSessionCtrl.toByteArray());
    }

    public static byte[] buildNavSearchResult(NavSearchResult navSearchResult) {
        return PacketBuilder.buildPacketWithPayload(6, 25, navSearchResult.toByteArray());
    }

    public static byte[] buildNavRouteList(NavRouteOptionList navRouteOptionList) {
        return PacketBuilder.buildPacketWithPayload(6, 26, navRouteOptionList.toByteArray());
    }

    public static byte[] buildNavGuidance(NavGuidanceInfo navGuidanceInfo) {
        return PacketBuilder.buildPacketWithPayload(6, 27, navGuidanceInfo.toByteArray());
    }

    public static byte[] buildNavEndSummary(NavEndSummary navEndSummary) {
        return PacketBuilder.buildPacketWithPayload(6, 28, navEndSummary.toByteArray());
    }

    public static byte[] buildNavAudioFrame(AudioFrame audioFrame) {
        // Audio frames travel on the navigation module, not on the audio ops in AudioCommands.
        return PacketBuilder.buildPacketWithPayload(6, 29, audioFrame.toByteArray());
    }

    /** Module 6, op 30, no payload. */
    public static byte[] buildNavFunctionConfigQuery() {
        // Shares op 30 with buildNavFunctionConfig; only the absent payload marks it as the query.
        return PacketBuilder.buildPacket(6, 30);
    }

    /** Module 6, op 30, payload {@code NavFunctionConfig}. */
    public static byte[] buildNavFunctionConfig(NavFunctionConfig navFunctionConfig) {
        return PacketBuilder.buildPacketWithPayload(6, 30, navFunctionConfig.toByteArray());
    }
}
