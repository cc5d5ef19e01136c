/*
 * Maps the int codes 0 to 2 to UNRESOLVED, P2P and AP and back.
 */
package com.dravelio.glasses.conn.type;

/**
 * Wi-Fi transport.
 */
public enum CRPWifiTransport {
    UNRESOLVED(0x00),
    P2P(0x01),
    AP(0x02),
    ;

    public final int value;

    CRPWifiTransport(int value) {
        this.value = value;
    }

    /**
     * Unknown codes fall back to UNRESOLVED, the same constant as code 0, so the result cannot
     * tell them apart; never returns null.
     */
    public static CRPWifiTransport getInstance(int value) {
        for (CRPWifiTransport wifi : CRPWifiTransport.values()) {
            if (wifi.getValue() == value) {
                return wifi;
            }
        }
        return UNRESOLVED;
    }

    public int getValue() {
        return value;
    }

}
