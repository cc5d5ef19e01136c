/*
 * Handles the activation-code reply and starts the authorization step. Every entry point first
 * asks isStateMatching whether this is still the current ACTIVATION_REQUESTING request for this
 * device and generation, and returns silently if not. With a non-empty code it has AwLicenseJni
 * produce signed authorization data. It then posts that JSON, with its signature as a header, to
 * the authorization service and hands the reply to AuthorizeCallback. Any failure calls
 * onActivationFailed, which also rechecks the request.
 */
package com.dravelio.license;

import android.text.TextUtils;

import com.dravelio.download2.HttpHelper;
import com.dravelio.glasses.util.BleLog;
import com.softwinner.libs.awlicense.AuthRequestData;
import com.softwinner.libs.awlicense.AwLicenseJni;

import java.util.HashMap;
import java.util.Map;

class AuthCodeCallback implements ActivationCodeApi.ActivationCodeCallback {
    public final LicenseManager helper;
    public final String deviceId;
    public final int generation;

    public AuthCodeCallback(LicenseManager helper, String deviceId, int generation) {
        this.helper = helper;
        this.deviceId = deviceId;
        this.generation = generation;
    }

    @Override
    public void onSuccess(ActivationResponse.ActivationData data) {
        String deviceId = this.deviceId;
        int generation = this.generation;
        if (!helper.isStateMatching(deviceId, generation, LicenseManager.LicenseState.ACTIVATION_REQUESTING)) {
            return;
        }

        // A null result or an empty code ends the attempt just like a network error.
        if (data == null || TextUtils.isEmpty(data.getCode())) {
            BleLog.e("LicenseHelper", "handleSlaveLicense: authCode is empty");
            helper.onActivationFailed(generation, deviceId);
            return;
        }
        // 获取到授权码, 执行后续操作
        proceedWithAuthCode(data.getCode(), deviceId, generation);
    }

    @Override
    public void onError(String error) {
        String deviceId = this.deviceId;
        int generation = this.generation;
        if (!helper.isStateMatching(deviceId, generation, LicenseManager.LicenseState.ACTIVATION_REQUESTING)) {
            return;
        }

        BleLog.e("LicenseHelper", "handleSlaveLicense: failed to get authCode: " + error);
        helper.onActivationFailed(generation, deviceId);
    }

    private void proceedWithAuthCode(String authCode, String deviceId, int generation) {
        String deviceId2 = deviceId;
        if (!helper.isStateMatching(deviceId2, generation, LicenseManager.LicenseState.ACTIVATION_REQUESTING)) {
            return;
        }
        BleLog.d("LicenseHelper", "proceedWithAuthCode: deviceId=" + deviceId2);

        AwLicenseJni awLicenseJni = AwLicenseJni.INSTANCE;
        // 生成认证数据
        AuthRequestData authData = awLicenseJni.generateAuthData(4, authCode, deviceId2);
        // Checked again after generateAuthData because the session may have been reset or failed
        // while it ran. A stale result is dropped without reporting failure.
        if (!helper.isStateMatching(deviceId2, generation, LicenseManager.LicenseState.ACTIVATION_REQUESTING)) {
            return;
        }

        // A null result and one whose isSuccess is false are both treated as failure.
        if (authData == null || !authData.isSuccess()) {
            BleLog.e("LicenseHelper", "proceedWithAuthCode: generateAuthData failed");
            helper.onActivationFailed(generation, deviceId2);
            return;
        }

        BleLog.d("LicenseHelper", "proceedWithAuthCode: json=" + authData.getJson() + ", signature=" + authData.getSignature());
        Map<String, String> headers = new HashMap<>();
        // The signature travels as a header and the JSON as the body. authCode is passed on so
        // AuthorizeCallback can put it into the license and the bind call.
        headers.put("signature", authData.getSignature());
        HttpHelper.postJsonAsync("https://deviceauth.allwinnertech.com/algorithm/api/authDeviceCode", authData.getJson(), headers, new AuthorizeCallback(helper, deviceId2, generation, authCode));
    }

}
