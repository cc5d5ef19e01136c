/*
 * Callback that receives the device's version details as one VersionInfo.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.protos.VersionInfo;

public interface CRPDeviceVersionCallback {
    void onDeviceVersion(VersionInfo info);
}
