/*
 * Told either that the firmware is the latest, or given the newer version's info.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.bean.CRPNewFirmwareVersionInfo;

public interface CRPNewFirmwareVersionCallback {
    void onLatestVersion();
    void onNewVersion(CRPNewFirmwareVersionInfo info);
}
