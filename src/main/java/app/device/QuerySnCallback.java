/*
 * Handles the HTTP response of a device serial-number query and reports to an
 * IQueryDevicesListener. The body is parsed as WrapResult JSON, and its data field is
 * Base64-decoded and AES-decrypted. The plaintext is then parsed as DeviceBody JSON, and its
 * deviceId goes to onSuccess. Each failing stage reports its own code through onFail, and onError
 * reports 11000 for transport errors.
 */
package app.device;

import android.text.TextUtils;
import android.util.Base64;

import com.android.mltcode.paycertification.call.IQueryDevicesListener;
import com.android.mltcode.paycertification.entitys.DeviceBody;
import com.android.mltcode.paycertification.entitys.WrapResult;

import http.HttpCallback;
import http.HttpResponse;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import ota.BtOtaManager;

import util.GsonProvider;

/**
 * The Query sn callback.
 */
public final class QuerySnCallback extends HttpCallback {

    /**
     * The Listener.
     */
    public final IQueryDevicesListener listener;

    /**
     * Instantiates a new Query sn callback.
     *
     * @param listener the listener
     */
    public QuerySnCallback(IQueryDevicesListener listener) {
        super(19);
        this.listener = listener;
    }

    @Override
    public final void onStart() {
        BtOtaManager.info("start http");
    }

    @Override
    public final void onResponse(HttpResponse response) {

        final IQueryDevicesListener call = listener;

        try {
            BtOtaManager.info("querySn: succeed=true");

            final String json = response.body;
            BtOtaManager.info("querySn: json = " + json);
            // An empty or null body and a null parse result both report 10001.
            if (!TextUtils.isEmpty(json)) {
                final WrapResult result = GsonProvider.get().fromJson(json, WrapResult.class);
                if (result == null) {
                    call.onFail(10001);
                    return;
                }
                BtOtaManager.info("querySn: result=" + json);

                // data 为 Base64 编码的 AES 密文
                final Charset charset = StandardCharsets.UTF_8;
                // The key comes from a fixed string's UTF-8 bytes, and Cipher.getInstance("AES")
                // uses the provider's default mode and padding.
                final SecretKeySpec spec = new SecretKeySpec("AES_KEY_16_BYTES".getBytes(charset), "AES");
                final Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, spec);
                // data must be Base64 without line wrapping. Bad Base64, a wrong key or bad
                // padding throws here and ends in the catch below.
                final byte[] plain = cipher.doFinal(Base64.decode(result.data, Base64.NO_WRAP));
                final String decrypt = new String(plain, charset);

                // An empty plaintext reports 10002, and a DeviceBody that Gson returns as null
                // reports 10003.
                if (TextUtils.isEmpty(decrypt)) {
                    call.onFail(10002);
                    return;
                }
                BtOtaManager.info("querySn: result=2");

                final DeviceBody body = GsonProvider.get().fromJson(decrypt, DeviceBody.class);

                if (body == null) {
                    call.onFail(10003);
                    return;
                }
                BtOtaManager.info("querySn: body = " + body.deviceId);
                call.onSuccess(body.deviceId);
            } else {
                call.onFail(10001);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in JSON parsing or decryption lands here, so 10000 covers both kinds
            // of failure.
            call.onFail(10000);
        }
    }

    @Override
    public final void onCancel() {
        BtOtaManager.info("cancel http");
    }

    @Override
    public final void onEnd() {
        BtOtaManager.info("end http");
    }

    @Override
    public final void onError(Exception e) {
        // Transport errors report 11000, apart from the 1000x codes used for bad content.
        listener.onFail(11000);
        BtOtaManager.info("querySn error -> " + e.getMessage());
    }
}
