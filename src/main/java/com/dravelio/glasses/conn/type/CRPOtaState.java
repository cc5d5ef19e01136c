/*
 * Maps the byte codes 0x00, 0x01 and 0x02 to NORMAL, OTA and NULL and back.
 */
package com.dravelio.glasses.conn.type;

public enum CRPOtaState {
    NORMAL((byte) 0x00), // 普通模式
    OTA((byte) 0x01), // OTA升级模式
    NULL((byte) 0x02),
    ;

    /**
     * Any other byte yields a Java null, which differs from the NULL constant returned for 0x02.
     */
    public static CRPOtaState getInstance(byte value) {
        switch (value) {
            case 0x00:
                return NORMAL;
            case 0x01:
                return OTA;
            case 0x02:
                return NULL;
        }
        return null;
    }

    public final byte value;

    private CRPOtaState(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
