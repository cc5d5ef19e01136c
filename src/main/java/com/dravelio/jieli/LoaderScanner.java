/*
 * Searches in rounds with the legacy LE scan API for a device matching a target or original
 * address. retryScan starts a scan of up to 10 seconds, and stopScanRunnable ends it and schedules
 * the next round 2 seconds later. After three rounds, or on any failure, the listener gets
 * onScanFailed. A match stops scanning and reports onDeviceFound once, because stopScan clears the
 * listener that every path checks first. All scheduling runs on a main-looper handler.
 */
package com.dravelio.jieli;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dravelio.glasses.util.BleLog;

class LoaderScanner {

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final BluetoothAdapter adapter;
    /**
     * targetAddress is compared with both the scanned device address and the advertised embedded
     * address, while originalAddress is compared only with the advertised one. The direct
     * comparison is exact equality against a normalized address, so targetAddress must be in
     * upper-case colon form to match it.
     */
    public String targetAddress;
    public String originalAddress;
    public ScanListener listener;
    public boolean scanning;
    /**
     * Counts started rounds. Nothing in this class resets it, so once it reaches three, every
     * later retryScan fails at once until it is set back to zero.
     */
    public int retryCount;

    public LoaderScanner(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = manager == null ? null : manager.getAdapter();
    }

    public final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device == null || listener == null) return;
            String adr = OtaAddressUtils.normalizeAddress(device.getAddress());
            if ((targetAddress != null && targetAddress.equals(adr))
                    || (targetAddress != null && OtaAddressUtils.matchesAdvertisedAddress(targetAddress, scanRecord))
                    || (originalAddress != null && OtaAddressUtils.matchesAdvertisedAddress(originalAddress, scanRecord))) {
                // The listener is captured before stopScan nulls it, so the found callback still
                // reaches it.
                ScanListener currentListener = listener;
                stopScan();
                currentListener.onDeviceFound(device);
            }
        }
    };

    public final Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(stopScanRunnable);
            if (scanning && adapter != null) {
                try {
                    adapter.stopLeScan(leScanCallback);
                } catch (Exception ignored) {
                }
            }
            scanning = false;
            // A new round is scheduled only while a listener is set, so a search already ended
            // through stopScan does not restart.
            if (listener == null) return;
            handler.postDelayed(scanRetryRunnable, 2000);
        }
    };

    public final Runnable scanRetryRunnable = new Runnable() {
        @Override
        public void run() {
            retryScan();
        }
    };

    public final void retryScan() {
        if (listener == null) {
            return;
        }
        if (adapter == null || !adapter.isEnabled()) {
            ScanListener currentListener = listener;
            stopScan();
            if (currentListener != null) {
                currentListener.onScanFailed("Bluetooth unavailable while scanning OTA loader");
            }
            return;
        }
        // If nothing matches, rounds 1 to 3 run at 0, 12 and 24 seconds with 2-second pauses, so
        // the timeout is reported about 36 seconds after the first round starts.
        if (retryCount >= 3) {
            ScanListener currentListener = listener;
            stopScan();
            if (currentListener != null) {
                currentListener.onScanFailed("OTA loader reconnect scan timeout");
            }
            return;
        }
        retryCount++;
        BleLog.i("JieLi OTA reconnect scan round: " + retryCount
                + ", reconnectAddress=" + targetAddress
                + ", originalAddress=" + originalAddress
                + ", newReconnectWay=false");
        scanning = adapter.startLeScan(leScanCallback);
        if (scanning) {
            handler.postDelayed(stopScanRunnable, 10000);
        } else {
            ScanListener currentListener = listener;
            stopScan();
            if (currentListener != null) {
                currentListener.onScanFailed("Failed to start OTA loader scan");
            }
        }
    }

    public final void stopScan() {
        handler.removeCallbacks(stopScanRunnable);
        handler.removeCallbacks(scanRetryRunnable);
        if (scanning && adapter != null) {
            try {
                adapter.stopLeScan(leScanCallback);
            } catch (Exception ignored) {
            }
        }
        scanning = false;
        listener = null;
    }

    public interface ScanListener {
        void onDeviceFound(BluetoothDevice device);

        void onScanFailed(String message);
    }

}
