/*
 * Maps the byte codes 0x00 to 0x02 to FILE, OTA and LIVE and back.
 */
package com.dravelio.glasses.conn.type;

public enum CRPWifiType {
    FILE((byte) 0x00),
    OTA((byte) 0x01),
    LIVE((byte) 0x02),
    ;

    public final byte value;

    private CRPWifiType(byte value) {
        this.value = value;
    }

    /**
     * Scans the constants linearly; an unknown byte returns null rather than a fallback constant.
     */
    public static CRPWifiType getInstance(byte value) {
        for (CRPWifiType item : CRPWifiType.values()) {
            if (item.getValue() == value) {
                return item;
            }
        }
        return null;
    }

    public byte getValue() {
        return value;
    }
}
