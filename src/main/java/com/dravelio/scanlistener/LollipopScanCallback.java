/*
 * Adapts the platform ScanCallback to DeviceScanner. Each single or batched ScanResult is wrapped
 * as a CRPScanDevice and handed to addDevice, and a scan failure stops the scan and reports
 * completion. The timeout is a delayed Runnable on a main-looper Handler that stops the scan and
 * completes it. setScanner must be called before scheduleTimeout or before any result arrives,
 * because every path dereferences scanner.
 */
package com.dravelio.scanlistener;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.dravelio.glasses.scan.bean.CRPScanDevice;
import com.dravelio.scan.DeviceScanner;

import java.util.List;

public class LollipopScanCallback extends ScanCallback {

    /**
     * Static and shared by all instances, so cancelTimeout on one instance also removes a pending
     * timeout posted by another LollipopScanCallback.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private long timeoutMillis;
    private DeviceScanner scanner;

    public LollipopScanCallback(long timeoutMillis) {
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

    /**
     * Stops the radio first and then reports whatever the scanner has collected.
     */
    public void stopAndComplete() {
        scanner.stopBleScan(this);
        scanner.completeScan();
    }

    /**
     * Any earlier pending timeout is removed before posting, so calling this again restarts the
     * countdown. A value of zero or less leaves existing posts untouched.
     */
    public void scheduleTimeout() {
        if (timeoutMillis > 0L) {
            cancelTimeout();
            final LollipopScanCallback task = this;
            MAIN_HANDLER.postDelayed(new Runnable() {
                public void run() {
                    scanner.stopBleScan(task);
                    scanner.completeScanOnTimeout();
                }
            }, timeoutMillis);
        }
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        super.onBatchScanResults(results);
        for(ScanResult result:results){
            BluetoothDevice device = result.getDevice();
            int rssi = result.getRssi();
            byte[] scanRecord = result.getScanRecord().getBytes();
            CRPScanDevice crpScanDevice = new CRPScanDevice(device,rssi,scanRecord);
            scanner.addDevice(crpScanDevice);
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
        stopAndComplete();
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        BluetoothDevice device = result.getDevice();
        int rssi = result.getRssi();
        byte[] scanRecord = result.getScanRecord().getBytes();
        CRPScanDevice crpScanDevice = new CRPScanDevice(device,rssi,scanRecord);
        scanner.addDevice(crpScanDevice);
    }

    public LollipopScanCallback setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    public LollipopScanCallback setScanner(DeviceScanner scanner) {
        this.scanner = scanner;
        return this;
    }

}
