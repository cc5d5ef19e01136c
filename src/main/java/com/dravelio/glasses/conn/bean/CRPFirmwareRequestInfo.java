/*
 * Immutable holder of a mac string and two firmware version strings.
 */
package com.dravelio.glasses.conn.bean;

import android.text.TextUtils;

public class CRPFirmwareRequestInfo {
    public final String mac;
    public final String fw1Ver;
    public final String fw2Ver;

    public CRPFirmwareRequestInfo(String mac, String fw1Ver, String fw2Ver) {
        this.mac = mac;
        this.fw1Ver = fw1Ver;
        this.fw2Ver = fw2Ver;
    }

    public String getFw1_ver() {
        return fw1Ver;
    }

    public String getFw2_ver() {
        return fw2Ver;
    }

    public String getMac() {
        return mac;
    }

    /**
     * True when any of the three values is null or zero-length, per TextUtils.isEmpty; for
     * example, a set mac with a null fw2Ver gives true.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(mac) || TextUtils.isEmpty(fw1Ver) || TextUtils.isEmpty(fw2Ver);
    }
}
