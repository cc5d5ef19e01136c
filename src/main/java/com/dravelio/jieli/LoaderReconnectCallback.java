/*
 * Receives the result of the loader rescan started by retryLoaderReconnect. When a device is
 * found, the session and manager switch to it, a connect is issued and a 12-second timeout is
 * armed; a scan failure ends the OTA through fail.
 */
package com.dravelio.jieli;

import android.bluetooth.BluetoothDevice;

import com.dravelio.glasses.util.BleLog;

class LoaderReconnectCallback implements LoaderScanner.ScanListener {
    public final OtaHelper helper;
    public LoaderReconnectCallback(OtaHelper helper) { this.helper = helper; }
    @Override public void onDeviceFound(BluetoothDevice device) {
        if (!helper.hasActiveSession() || helper.otaManager == null) return;
        // The cap is checked before counting, so three connect attempts are allowed and a fourth
        // found device fails the session.
        if (helper.loaderRetryCount >= 3) { helper.fail("JieLi OTA loader reconnect failed"); return; }
        BleLog.i("OTAHelper reconnect scanner found device: " + device.getAddress());
        helper.session.state = OTASession.OTAState.CONNECTING_LOADER;
        helper.session.device = device;
        helper.otaManager.currentDevice = device;
        helper.otaManager.connectBluetoothDevice(device);
        // If no connected event cancels this first, loaderTimeoutTask rescans while the state is
        // still CONNECTING_LOADER.
        helper.mainHandler.postDelayed(helper.loaderTimeoutTask, 12000L);
        helper.loaderRetryCount++;
        BleLog.i("OTAHelper loader reconnect attempt: " + helper.loaderRetryCount);
    }
    @Override public void onScanFailed(String msg) { BleLog.i("OTAHelper reconnect scan failed: " + msg); helper.fail(msg); }
}
