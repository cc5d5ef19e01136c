/*
 * Handles the HTTP reply to the offline voice status report and forwards the outcome to
 * connection.reportResult with the given VerificationListener. Any response, whatever its body,
 * reports 0x7fffffff, and a transport error reports 90001. The start, cancel and end hooks only
 * log.
 */
package app.device;

import com.android.mltcode.paycertification.call.VerificationListener;

import http.HttpCallback;
import http.HttpResponse;

import ota.BtOtaManager;

/**
 * The Sync offline voice status callback.
 */
public final class SyncStatusCallback extends HttpCallback {

    /**
     * The Connection.
     */
    public final DeviceConnection connection;
    /**
     * The Listener.
     */
    public final VerificationListener listener;

    /**
     * Instantiates a new Sync voice status callback.
     *
     * @param connection the connection
     * @param listener   the listener
     */
    public SyncStatusCallback(DeviceConnection connection, VerificationListener listener) {
        super(19);
        this.connection = connection;
        this.listener = listener;
    }

    @Override
    public final void onStart() {
        BtOtaManager.info("start http");
    }

    @Override
    public final void onResponse(HttpResponse result) {
        BtOtaManager.debug("sendSyncOfflineVoiceStatus 上报 -> " + result.body);
        // The body is only logged and never checked, so a reply with an error body still reports
        // 0x7fffffff, which is Integer.MAX_VALUE.
        connection.reportResult(listener, 0x7fffffff);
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
        BtOtaManager.info("sendSyncOfflineVoiceStatus error -> " + e.getMessage());
        // Only transport failures reach this code, so 90001 means the request never got a reply.
        connection.reportResult(listener, 90001);
    }
}
