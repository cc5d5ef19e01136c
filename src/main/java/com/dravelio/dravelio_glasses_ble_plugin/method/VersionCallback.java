/*
 * Answers a Flutter call with the version string the glasses report, and logs it under a label
 * chosen by kind.
 */
package com.dravelio.dravelio_glasses_ble_plugin.method;

import com.dravelio.glasses.conn.callback.CRPDeviceVersionCallback;
import com.dravelio.glasses.conn.protos.VersionInfo;
import com.dravelio.dravelio_glasses_ble_plugin.common.MyLog;

import io.flutter.plugin.common.MethodChannel;

public final class VersionCallback implements CRPDeviceVersionCallback {

    public final int kind;
    public final GlassesMethodHandler handler;
    public final MethodChannel.Result result;

    public VersionCallback(GlassesMethodHandler handler, MethodChannel.Result result, int kind) {
        this.kind = kind;
        this.handler = handler;
        this.result = result;
    }

    @Override
    public void onDeviceVersion(VersionInfo versionInfo) {
        // The reply is sent before logging and does not depend on kind, so the same version string
        // is returned whichever label the log uses.
        this.result.success(versionInfo.getVer());
        // kind selects which firmware component the version belongs to
        if (kind == 0) {
            MyLog.d("GlassesMethod", "onDeviceVersion TPVersion:" + versionInfo.getVer());
        } else if (kind == 1) {
            MyLog.d("GlassesMethod", "onDeviceVersion GithashVersion:" + versionInfo.getVer());
        } else if (kind == 2) {
            MyLog.d("GlassesMethod", "onDeviceVersion QZVersion:" + versionInfo.getVer());
        } else {
            // Any kind outside 0 to 2, such as 3 or -1, is logged with this last label.
            MyLog.d("GlassesMethod", "onDeviceVersion JLVersion:  " + versionInfo.getVer());
        }
    }
}
