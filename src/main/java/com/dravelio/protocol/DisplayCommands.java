/*
 * Builds packets for device BT, force shutdown, display, network, unit and language settings
 * through PacketBuilder. The DebugMode requests come in two pairs that differ only by op, 6 for
 * device BT and 5 for force shutdown, each carrying a value of 1 to act or 0 to query. Module
 * -1 is cast to a byte, so it reaches the header as 0xFF.
 */
package com.dravelio.protocol;

import com.dravelio.glasses.conn.protos.ArScreenshotCtrl;
import com.dravelio.glasses.conn.protos.BrightScreenInfo;
import com.dravelio.glasses.conn.protos.DebugMode;
import com.dravelio.glasses.conn.protos.NetworkInfo;
import com.dravelio.glasses.conn.protos.SetLanguageInfo;
import com.dravelio.glasses.conn.protos.UnitConverterCtrl;

/**
 * Display, debug, network, unit, and screenshot command builders (Module -1/2/6).
 */
public class DisplayCommands {

    // =========================================================================
    // Module -1 - Debug Mode
    // =========================================================================

    /** Module -1, op 6. */
    public static byte[] buildEnableDeviceBT() {
        DebugMode debugMode = DebugMode.newBuilder().setValue(1).build();
        return PacketBuilder.buildPacketWithPayload(-1, 6, debugMode.toByteArray());
    }

    /** Module -1, op 5. */
    public static byte[] buildForceTaskShutdown() {
        DebugMode debugMode = DebugMode.newBuilder().setValue(1).build();
        return PacketBuilder.buildPacketWithPayload(-1, 5, debugMode.toByteArray());
    }

    /** Module -1, op 6. */
    public static byte[] buildDeviceBTEnabledQuery() {
        DebugMode debugMode = DebugMode.newBuilder().setValue(0).build();
        return PacketBuilder.buildPacketWithPayload(-1, 6, debugMode.toByteArray());
    }

    /** Module -1, op 5. */
    public static byte[] buildForceTaskShutdownQuery() {
        DebugMode debugMode = DebugMode.newBuilder().setValue(0).build();
        return PacketBuilder.buildPacketWithPayload(-1, 5, debugMode.toByteArray());
    }

    // =========================================================================
    // Module 6 - Display / Network / Settings
    // =========================================================================

    /** Module 6, op 22. */
    public static byte[] buildUnitConverter(int disUnit) {
        // The distance unit is passed through unchecked as an int field.
        UnitConverterCtrl unitConverterCtrl = UnitConverterCtrl.newBuilder()
            .setDisUnit(disUnit)
            .build();
        return PacketBuilder.buildPacketWithPayload(6, 22, unitConverterCtrl.toByteArray());
    }

    /** Module 6, op 21. */
    public static byte[] buildArScreenshot(boolean start) {
        // The start flag goes straight into the boolean type field.
        ArScreenshotCtrl arScreenshotCtrl = ArScreenshotCtrl.newBuilder().setType(start).build();
        return PacketBuilder.buildPacketWithPayload(6, 21, arScreenshotCtrl.toByteArray());
    }

    /** Module 6, op 19. */
    public static byte[] buildGetBrightScreen() {
        return PacketBuilder.buildPacket(6, 19);
    }

    /** Module 6, op 19, payload {@code BrightScreenInfo}. */
    public static byte[] buildBrightScreen(BrightScreenInfo brightScreenInfo) {
        // Write form of op 19; buildGetBrightScreen is the header-only read on the same op.
        return PacketBuilder.buildPacketWithPayload(6, 19, brightScreenInfo.toByteArray());
    }

    /** Module 2, op 14. */
    public static byte[] buildLiveStop() {
        // Header-only; stopLive sends it to end the live stream.
        return PacketBuilder.buildPacket(2, 14);
    }

    public static byte[] buildNetworkInfo(NetworkInfo networkInfo) {
        // The NetworkInfo message is serialized as given and must be non-null.
        return PacketBuilder.buildPacketWithPayload(6, 20, networkInfo.toByteArray());
    }

    // =========================================================================
    // Module 2 - Language
    // =========================================================================

    /** Module 2, op 4. */
    public static byte[] buildGetLanguage() {
        return PacketBuilder.buildPacket(2, 4);
    }

    /** Module 2, op 4, payload {@code SetLanguageInfo}. */
    public static byte[] buildSetLanguage(int language) {
        // Read and write share module 2, op 4; the language code is sent as given.
        byte[] payload = SetLanguageInfo.newBuilder().setLanguage(language).build().toByteArray();
        return PacketBuilder.buildPacketWithPayload(2, 4, payload);
    }
}
