/*
 * Handles the scan method channel. "startScan" starts a BLE scan through the shared client of
 * BleClientHelper, so initialize must have run on the connection channel first; its optional
 * "timeout" argument is the scan time in milliseconds (the scanner's default otherwise). Each
 * device found and the end of the scan go to the scan event channel through ScanDeviceHandler.
 * "stopScan" stops a running scan.
 */
package com.dravelio.dravelio_glasses_ble_plugin.method;

import com.dravelio.glasses.CRPBleClient;
import com.dravelio.scan.DeviceScanner;
import com.dravelio.dravelio_glasses_ble_plugin.base.BaseChannelHandler;
import com.dravelio.dravelio_glasses_ble_plugin.common.ErrorCode;
import com.dravelio.dravelio_glasses_ble_plugin.common.MyLog;
import com.dravelio.dravelio_glasses_ble_plugin.conncet.BleClientHelper;
import com.dravelio.dravelio_glasses_ble_plugin.event.ScanDeviceHandler;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class ScanMethodHandler extends BaseChannelHandler implements MethodChannel.MethodCallHandler {

    public final ScanDeviceHandler scanDeviceHandler;

    public ScanMethodHandler(ScanDeviceHandler scanDeviceHandler) {
        this.scanDeviceHandler = scanDeviceHandler;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        MyLog.d("ScanMethod", "onMethodCall: " + call.method);
        CRPBleClient bleClient = BleClientHelper.getBleClient(context);
        switch (call.method) {
            case "startScan":
                if (bleClient == null) {
                    result.error(ErrorCode.OPERATION_FAILED, "ble client not initialized", null);
                    return;
                }
                Number timeout = call.argument("timeout");
                long scanPeriod = timeout == null ? DeviceScanner.DEFAULT_TIMEOUT_MS : timeout.longValue();
                result.success(bleClient.scanDevice(scanDeviceHandler.scanCallback, scanPeriod));
                break;
            case "stopScan":
                if (bleClient == null) {
                    result.error(ErrorCode.OPERATION_FAILED, "ble client not initialized", null);
                    return;
                }
                bleClient.cancelScan();
                result.success(true);
                break;
            default:
                result.notImplemented();
                break;
        }
    }
}
