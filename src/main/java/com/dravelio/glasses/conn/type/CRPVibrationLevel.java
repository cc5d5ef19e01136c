/*
 * Maps the byte codes 0x00 to 0x03 to the four levels and back.
 */
package com.dravelio.glasses.conn.type;

/**
 * Vibration level.
 */
public enum CRPVibrationLevel {
    OFF((byte) 0x00),
    WEAK((byte) 0x01),
    MEDIUM((byte) 0x02),
    STRONG((byte) 0x03);

    public final byte value;

    CRPVibrationLevel(byte value) {
        this.value = value;
    }

    /**
     * Scans the constants in declaration order and falls back to OFF for an unknown byte, so 0x07
     * yields OFF and this never returns null.
     */
    public static CRPVibrationLevel getInstance(byte value) {
        for (CRPVibrationLevel vibration : CRPVibrationLevel.values()) {
            if (vibration.getValue() == value) {
                return vibration;
            }
        }
        return OFF;
    }

    public byte getValue() {
        return value;
    }
}
