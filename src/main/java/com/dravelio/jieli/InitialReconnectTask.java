/*
 * Delayed reconnect posted by retryInitialConnect. It runs only if the session is still active,
 * and targets the session device, falling back to the manager's initial device.
 */
package com.dravelio.jieli;

class InitialReconnectTask implements Runnable {
    public final OtaHelper helper;
    public InitialReconnectTask(OtaHelper helper) { this.helper = helper; }
    @Override public void run() {
        if (!helper.hasActiveSession() || helper.otaManager == null) return;
        helper.otaManager.connectBluetoothDevice(helper.session == null || helper.session.device == null
                ? helper.otaManager.initialDevice : helper.session.device);
    }
}
