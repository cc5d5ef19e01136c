/*
 * Collects the BLE devices seen during a timed scan and reports them through a CRPScanCallback.
 * startScan always takes the legacy adapter path: it stores the callback, creates a
 * LegacyScanCallback, arms that callback's main-thread timeout and starts the scan. The callback
 * objects feed each sighting back through addDevice, and either stopScan or the timeout stops the
 * radio and passes the collected list to onScanComplete. startBleScan runs the same flow through
 * BluetoothLeScanner. The device list lives in this object and is shared by every scan it runs.
 */
package com.dravelio.scan;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanSettings;

import com.dravelio.glasses.scan.bean.CRPScanDevice;
import com.dravelio.glasses.scan.callback.CRPScanCallback;
import com.dravelio.scanlistener.LegacyScanCallback;
import com.dravelio.scanlistener.LollipopScanCallback;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class DeviceScanner {

    /**
     * Ten seconds, given in milliseconds like the timeout arguments.
     */
    public static final int DEFAULT_TIMEOUT_MS = 10 * 1000;

    private final BluetoothAdapter adapter;
    private BluetoothLeScanner leScanner;
    private LollipopScanCallback bleTask;
    private LegacyScanCallback legacyTask;
    private CRPScanCallback callback;
    private final ArrayList<CRPScanDevice> devices = new ArrayList<>();
    /**
     * Scratch marker, used only inside the addDevice lock, that records whether the incoming
     * device is already listed.
     */
    private final AtomicBoolean foundFlag = new AtomicBoolean(false);

    public DeviceScanner(BluetoothAdapter bluetoothAdapter){
        this.adapter = bluetoothAdapter;
    }

    /**
     * The callback is stored first because addDevice and the completion methods report to it; the
     * result is whether the adapter accepted the scan.
     */
    public boolean startScan(CRPScanCallback callback,long timeout){
        this.callback = callback;
        synchronized (this) {
            devices.clear();
        }
        return startLegacyScan(timeout);
    }

    @SuppressLint({"MissingPermission"})
    public boolean startLegacyScan(long timeout){
        legacyTask = new LegacyScanCallback(timeout);
        //设置扫描超时任务
        legacyTask.setScanner(this).scheduleTimeout();
        boolean scanRes = adapter.startLeScan(legacyTask);
        if(!scanRes){
            //关闭超时任务
            legacyTask.cancelTimeout();
        }
        return scanRes;
    }

    public void completeScanOnTimeout() {
        callback.onScanComplete(new ArrayList<>(devices));
    }

    /**
     * Stops whichever task exists and reports the list once for each task present.
     */
    public void stopScan(){
        if(legacyTask != null) {
            legacyTask.stopAndComplete();
        }
        if(bleTask != null) {
            bleTask.stopAndComplete();
        }
    }

    public void completeScan() {
        callback.onScanComplete(new ArrayList<>(devices));
    }

    @SuppressLint({"MissingPermission"})
    public void stopLegacyScan(LegacyScanCallback task) {
        task.cancelTimeout();
        adapter.stopLeScan(task);
    }

    @SuppressLint({"MissingPermission"})
    public boolean startBleScan(long timeout) {
        if(bleTask == null){
            bleTask = new LollipopScanCallback(timeout);
        }
        bleTask.setScanner(this).scheduleTimeout();
        leScanner = adapter.getBluetoothLeScanner();
        if(leScanner == null){
            return false;
        }

        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        leScanner.startScan(null,settings,bleTask);
        return true;
    }

    @SuppressLint({"MissingPermission"})
    public void stopBleScan(LollipopScanCallback task){
        if(leScanner == null){
            return;
        }
        task.cancelTimeout();
        if(adapter.isEnabled()){
            leScanner.flushPendingScanResults(bleTask);
            leScanner.stopScan(task);
        }
    }

    /**
     * Duplicates are detected by BluetoothDevice equality, and the first sighting wins, so later
     * RSSI values are dropped. For sightings A, B, A the list becomes [A, B] and onScanning fires
     * twice, inside the lock.
     */
    public void addDevice(CRPScanDevice crpScanDevice) {
        if(crpScanDevice == null){
            return;
        }
        synchronized (this) {
            foundFlag.set(false);
            for (CRPScanDevice device : devices) {
                if (device.getDevice().equals(crpScanDevice.getDevice())){
                    foundFlag.set(true);
                }
            }
            if (!foundFlag.get()) {
                devices.add(crpScanDevice);
                callback.onScanning(crpScanDevice);
            }
        }
    }
}
