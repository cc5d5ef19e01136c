/*
 * Maps the byte codes 0x00 to 0x0E to the constants TODAY through DAYS_AGO_14 and back. It can
 * also step from one code to the next higher one by adding one and looking the result up again.
 */
package com.dravelio.glasses.conn.type;

public enum CRPHistoryDay {
    TODAY((byte) 0x00),
    YESTERDAY((byte) 0x01),
    DAYS_AGO_2((byte) 0x02),
    DAYS_AGO_3((byte) 0x03),
    DAYS_AGO_4((byte) 0x04),
    DAYS_AGO_5((byte) 0x05),
    DAYS_AGO_6((byte) 0x06),
    DAYS_AGO_7((byte) 0x07),
    DAYS_AGO_8((byte) 0x08),
    DAYS_AGO_9((byte) 0x09),
    DAYS_AGO_10((byte) 0x0A),
    DAYS_AGO_11((byte) 0x0B),
    DAYS_AGO_12((byte) 0x0C),
    DAYS_AGO_13((byte) 0x0D),
    DAYS_AGO_14((byte) 0x0E),
    ;

    /**
     * Returns null for any byte outside 0x00 to 0x0E, negative bytes included, so callers must
     * null-check the result.
     */
    public static CRPHistoryDay getInstance(byte value) {
        switch (value) {
        case 0x00:
            return TODAY;
        case 0x01:
            return YESTERDAY;
        case 0x02:
            return DAYS_AGO_2;
        case 0x03:
            return DAYS_AGO_3;
        case 0x04:
            return DAYS_AGO_4;
        case 0x05:
            return DAYS_AGO_5;
        case 0x06:
            return DAYS_AGO_6;
        case 0x07:
            return DAYS_AGO_7;
        case 0x08:
            return DAYS_AGO_8;
        case 0x09:
            return DAYS_AGO_9;
        case 0x0A:
            return DAYS_AGO_10;
        case 0x0B:
            return DAYS_AGO_11;
        case 0x0C:
            return DAYS_AGO_12;
        case 0x0D:
            return DAYS_AGO_13;
        case 0x0E:
            return DAYS_AGO_14;
        }
        return null;
    }

    public final byte value;

    private CRPHistoryDay(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Adds one to the code and looks it up again. For example, YESTERDAY (0x01) gives DAYS_AGO_2
     * (0x02). From DAYS_AGO_14 the code 0x0F has no constant, so the result is null.
     */
    public CRPHistoryDay nextDay() {
        int index = value + 1;
        return CRPHistoryDay.getInstance((byte) index);
    }
}
