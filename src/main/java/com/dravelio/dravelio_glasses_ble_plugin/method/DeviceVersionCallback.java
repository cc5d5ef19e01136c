/*
 * Answers one pending queryDeviceVersion call with the version string the device reports; each
 * instance is bound to a single result.
 */
package com.dravelio.dravelio_glasses_ble_plugin.method;

import com.dravelio.glasses.conn.callback.CRPDeviceVersionCallback;
import com.dravelio.glasses.conn.protos.VersionInfo;
import com.dravelio.dravelio_glasses_ble_plugin.common.MyLog;

import io.flutter.plugin.common.MethodChannel;

public final class DeviceVersionCallback implements CRPDeviceVersionCallback {
    public final MethodChannel.Result callback;

    public DeviceVersionCallback(MethodChannel.Result result) {
        this.callback = result;
    }

    @Override
    public final void onDeviceVersion(VersionInfo versionInfo) {
        MyLog.d("ConnectionMethod", "queryDeviceVersion : " + versionInfo.getVer());
        // Only getVer() is returned, and the rest of VersionInfo is dropped.
        this.callback.success(versionInfo.getVer());
    }
}
