/*
 * Stand-in for the JieLi Bluetooth OTA SDK (com.jieli.jl_bt_ota), written from its callers: the
 * device's answer to the target-info request.
 */
package com.jieli.jl_bt_ota.model.response;

public class TargetInfoResponse {
    private final boolean supportDoubleBackup;
    private final int singleBackupOtaWay;

    public TargetInfoResponse(boolean supportDoubleBackup, int singleBackupOtaWay) {
        this.supportDoubleBackup = supportDoubleBackup;
        this.singleBackupOtaWay = singleBackupOtaWay;
    }

    public boolean isSupportDoubleBackup() {
        return supportDoubleBackup;
    }

    public int getSingleBackupOtaWay() {
        return singleBackupOtaWay;
    }
}
