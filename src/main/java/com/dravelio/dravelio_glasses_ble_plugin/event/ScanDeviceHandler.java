/*
 * Event channel handler for scan results. Its scan callback turns each found device, and then the
 * end of the scan, into ScanDeviceBean JSON and posts it to the main looper, where
 * ScanDeviceEmitTask hands it to this handler's sink.
 */
package com.dravelio.dravelio_glasses_ble_plugin.event;

import android.os.Handler;
import android.os.Looper;

import com.dravelio.glasses.scan.bean.CRPScanDevice;
import com.dravelio.glasses.scan.callback.CRPScanCallback;
import com.dravelio.dravelio_glasses_ble_plugin.base.BaseEventChannelHandler;
import com.dravelio.dravelio_glasses_ble_plugin.common.GsonUtils;
import com.dravelio.dravelio_glasses_ble_plugin.model.ScanDeviceBean;

import java.util.List;

public class ScanDeviceHandler extends BaseEventChannelHandler {

    /**
     * The platform reported with every scan result; this SDK scans for one kind of glasses.
     */
    public static final int PLATFORM = 0;

    public final CRPScanCallback scanCallback = new CRPScanCallback() {
        @Override
        public void onScanning(CRPScanDevice device) {
            String json = GsonUtils.get().toJson(ScanDeviceBean.convert(false, device, PLATFORM));
            new Handler(Looper.getMainLooper()).post(new ScanDeviceEmitTask(ScanDeviceHandler.this, json, 0));
        }

        @Override
        public void onScanComplete(List<CRPScanDevice> devices) {
            String json = GsonUtils.get().toJson(ScanDeviceBean.convert(true, null, PLATFORM));
            new Handler(Looper.getMainLooper()).post(new ScanDeviceEmitTask(ScanDeviceHandler.this, json, 1));
        }
    };
}
