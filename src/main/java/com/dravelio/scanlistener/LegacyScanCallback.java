/*
 * Adapts the pre-Lollipop LeScanCallback to DeviceScanner. Each sighting is wrapped as a
 * CRPScanDevice and passed to addDevice, and a main-looper timeout stops the legacy scan and
 * reports completion. setScanner must come before scheduleTimeout or before the first result.
 */
package com.dravelio.scanlistener;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.dravelio.glasses.scan.bean.CRPScanDevice;
import com.dravelio.scan.DeviceScanner;

public class LegacyScanCallback implements BluetoothAdapter.LeScanCallback {

    /**
     * This Handler is separate from the one in LollipopScanCallback, so cancelTimeout here clears
     * only legacy timeouts, but it clears those of every instance.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private long timeoutMillis;
    private DeviceScanner scanner;

    public LegacyScanCallback(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void cancelTimeout() {
        MAIN_HANDLER.removeCallbacksAndMessages(null);
    }

    DeviceScanner getScanner() {
        return this.scanner;
    }

    long getTimeoutMillis() {
        return this.timeoutMillis;
    }

    public void stopAndComplete() {
        scanner.stopLegacyScan(this);
        scanner.completeScan();
    }

    /**
     * Posting replaces any pending timeout, so repeated calls restart the countdown. A timeout of
     * zero or less posts nothing.
     */
    public void scheduleTimeout() {
        if (timeoutMillis > 0L) {
            cancelTimeout();
            final LegacyScanCallback task = this;
            MAIN_HANDLER.postDelayed(new Runnable() {
                public void run() {
                    scanner.stopLegacyScan(task);
                    scanner.completeScanOnTimeout();
                }
            }, timeoutMillis);
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Sightings without a device are dropped before wrapping.
        if(device == null){
            return;
        }
        CRPScanDevice crpScanDevice = new CRPScanDevice(device, rssi, scanRecord);
        scanner.addDevice(crpScanDevice);
    }

    public LegacyScanCallback setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    public LegacyScanCallback setScanner(DeviceScanner scanner) {
        this.scanner = scanner;
        return this;
    }
}
