/*
 * Maps the byte codes 0x01 and 0x02 to GR_A and GR_B and back.
 */
package com.dravelio.glasses.conn.type;

/**
 * OTA Type.
 */
public enum CRPOtaType {
    GR_A((byte) 0x01),
    GR_B((byte) 0x02),
    ;

    /**
     * No constant uses 0x00, so that byte and every other unlisted byte return null.
     */
    public static CRPOtaType getInstance(byte value) {
        switch (value) {
            case 0x01:
                return GR_A;
            case 0x02:
                return GR_B;
        }
        return null;
    }

    public final byte value;

    private CRPOtaType(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
