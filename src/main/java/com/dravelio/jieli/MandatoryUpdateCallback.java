/*
 * Handles the result of the target-info query sent after the initial connection. Success and
 * failure both record whatever target info is available and then start the upgrade, so a failed
 * query never stops the OTA.
 */
package com.dravelio.jieli;

import com.jieli.jl_bt_ota.interfaces.IActionCallback;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.model.response.TargetInfoResponse;
import com.dravelio.glasses.util.BleLog;

class MandatoryUpdateCallback implements IActionCallback<TargetInfoResponse> {
    public final OtaHelper helper;
    public MandatoryUpdateCallback(OtaHelper helper) { this.helper = helper; }
    @Override public void onSuccess(TargetInfoResponse targetInfoResponse) {
        BleLog.i("OTAHelper queryMandatoryUpdate success");
        helper.handleTargetInfo(targetInfoResponse);
        helper.startOtaUpgrade();
    }
    @Override public void onError(BaseError baseError) {
        BleLog.i("OTAHelper queryMandatoryUpdate failed: " + OtaHelper.describeError(helper, baseError));
        // On failure it falls back to the manager's cached device info. A null from either source
        // leaves the session's backup flags as they were.
        helper.handleTargetInfo(helper.otaManager == null ? null : helper.otaManager.getDeviceInfo());
        helper.startOtaUpgrade();
    }
}
