/*
 * Told of each new device during a scan, and of the whole list when the scan ends.
 */
package com.dravelio.glasses.scan.callback;

import com.dravelio.glasses.scan.bean.CRPScanDevice;

import java.util.List;

public interface CRPScanCallback {
    void onScanning(CRPScanDevice device);

    void onScanComplete(List<CRPScanDevice> devices);
}
