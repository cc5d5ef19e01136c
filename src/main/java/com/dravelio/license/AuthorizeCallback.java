/*
 * Receives the authorization service reply, turns it into a license, pushes it to the device and
 * records success. The request is checked to still be current. Then a transport failure, a reply
 * that is not successful, or an empty result from AwLicenseJni.parseAuthResponse each call
 * onActivationFailed. On success a SlaveLicense carrying the license and auth code is queued to
 * the device and the manager moves to AUTHORIZED under its lock. The activation code is then bound
 * on the server, and that result is only logged.
 */
package com.dravelio.license;

import android.text.TextUtils;

import com.dravelio.command.PacketWriter;
import com.dravelio.glasses.conn.protos.SlaveLicense;
import com.dravelio.glasses.util.BleLog;
import com.dravelio.protocol.DeviceCommands;
import com.softwinner.libs.awlicense.AwLicenseJni;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

class AuthorizeCallback implements Callback {
    public final LicenseManager helper;
    public final String deviceId;
    public final int generation;
    /**
     * Code obtained from getActivationCode; it goes into the SlaveLicense and is sent as
     * activation_code when binding.
     */
    public final String authCode;

    public AuthorizeCallback(LicenseManager helper, String deviceId, int generation, String authCode) {
        this.helper = helper;
        this.deviceId = deviceId;
        this.generation = generation;
        this.authCode = authCode;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        String deviceId = this.deviceId;
        int generation = this.generation;
        if (!helper.isStateMatching(deviceId, generation, LicenseManager.LicenseState.ACTIVATION_REQUESTING)) {
            return;
        }

        BleLog.e("LicenseHelper", "proceedWithAuthCode: network request failed: " + e.getMessage());
        helper.onActivationFailed(generation, deviceId);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResponseBody responseBody = response.body();
        // The body is read before the state check, so it is consumed even when the result is then
        // discarded.
        String body = responseBody != null ? responseBody.string() : "";
        String deviceId = this.deviceId;
        int generation = this.generation;
        if (!helper.isStateMatching(deviceId, generation, LicenseManager.LicenseState.ACTIVATION_REQUESTING)) {
            return;
        }

        int code = response.code();

        BleLog.d("LicenseHelper", "proceedWithAuthCode: response code=" + code);

        if (!response.isSuccessful()) {
            BleLog.e("LicenseHelper", "proceedWithAuthCode: server error: " + body);
            helper.onActivationFailed(this.generation, this.deviceId);
            return;
        }

        // 解析认证响应
        AwLicenseJni awLicenseJni = AwLicenseJni.INSTANCE;
        // State is checked again after this native call, because the session may have changed
        // while it ran.
        String license = awLicenseJni.parseAuthResponse(body);

        String deviceId2 = this.deviceId;
        int generation2 = this.generation;
        if (!helper.isStateMatching(deviceId2, generation2, LicenseManager.LicenseState.ACTIVATION_REQUESTING)) {
            return;
        }

        // An empty or null license means the reply could not be used, and the attempt fails.
        if (TextUtils.isEmpty(license)) {
            BleLog.e("LicenseHelper", "proceedWithAuthCode: parseAuthResponse failed");
            helper.onActivationFailed(this.generation, this.deviceId);
            return;
        }

        BleLog.d("LicenseHelper", "proceedWithAuthCode: authorize success");

        // 构造 SlaveLicense 对象
        SlaveLicense newSlaveLicense = SlaveLicense.newBuilder()
                .setLicenseStatus(true)
                .setDeviceId(deviceId2)
                .setLicenseKey(license)
                .setAuthCode(authCode)
                .build();

        // 下发到设备端
        PacketWriter.getInstance().enqueueNormal(DeviceCommands.buildSlaveLicense(newSlaveLicense));


        String deviceId3 = this.deviceId;
        int generation3 = this.generation;
        LicenseManager.LicenseState state = LicenseManager.LicenseState.ACTIVATION_REQUESTING;

        boolean shouldFinish;
        LicenseManager licenseHelper = helper;
        // Repeats the isCurrentRequest checks under the manager's lock so that checking and moving
        // to AUTHORIZED happen together. generation is kept, so the bind callbacks below still
        // match this session, while requestGeneration and pendingDeviceId are cleared.
        synchronized (licenseHelper) {
            shouldFinish = licenseHelper.isCurrentRequest(deviceId3, generation3, state);
            if (shouldFinish) {
                licenseHelper.handler.removeCallbacks(licenseHelper.timeoutTask);
                licenseHelper.state = LicenseManager.LicenseState.AUTHORIZED;
                licenseHelper.versionFlags = 0;
                licenseHelper.requestGeneration = 0;
                licenseHelper.pendingDeviceId = null;
            }
        }
        // If the state changed first, the license has already been queued to the device, but no
        // bind is attempted.
        if (!shouldFinish) {
            return;
        }

        // 绑定激活码
        ActivationCodeApi.bindActivationCode(this.deviceId, authCode, license, new ActivationCodeApi.BindCodeCallback() {
            @Override
            public void onSuccess(BindResponse.BindData data) {
                // 绑定成功
                synchronized (helper) {
                    // Only generation is compared, since requestGeneration is already 0. A
                    // disconnect or markReady since success increments it and suppresses the log.
                    if (helper.generation != generation) {
                        return;
                    }
                }
                BleLog.d("LicenseHelper", "proceedWithAuthCode: bindActivationCode success, data=" + data);
            }

            @Override
            public void onError(String error) {
                // 绑定失败忽略,不影响主流程
                synchronized (helper) {
                    if (helper.generation != generation) {
                        return;
                    }
                }
                BleLog.e("LicenseHelper", "proceedWithAuthCode: failed to bindActivationCode: " + error);
            }
        });
    }
}
