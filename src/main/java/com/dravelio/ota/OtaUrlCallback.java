/*
 * Reports the result of enqueuing the OTA URL packet. Success is only logged; a failure hands
 * control back to the owning OtaManager, which aborts the upgrade.
 */
package com.dravelio.ota;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.util.BleLog;

class OtaUrlCallback implements CRPCommandCallback {
    public final OtaManager manager;

    public OtaUrlCallback(OtaManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess() {
        BleLog.i("ota send url success");
    }

    @Override
    public void onFailure(int errorCode) {
        BleLog.i("ota send url failed: " + errorCode);
        manager.handleFailure();
    }
}
