/*
 * Stand-in for the pay-certification SDK's internal manager (the one PayCertificationApi knows as
 * its singleton; app.device.ChunkedWrite, ConnectionCommand and SyncStatusCallback know it as
 * DeviceConnection). It holds the session state PayCertificationApi sets, sends commands through
 * ChunkedWrite, and reports results to the listener.
 *
 * The device's certification steps (commands 02, 04 and 0C) are answered with the SDK's SM2 key,
 * built by SmKeys from keys.KeyParts. This stand-in holds no key, so every such step is refused
 * with NO_KEY (this stand-in's own code) and no certification ever succeeds.
 */
package app.device;

import android.content.Context;

import com.android.mltcode.paycertification.call.VerificationListener;
import com.android.mltcode.paycertificationapi.IWrite;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;
import storage.TimeStore;
import util.BackgroundTask;
import util.TaskRunner;

public class DeviceConnection {
    /** Reported when a certification step needs the key this stand-in does not hold. */
    public static final int NO_KEY = 1001;
    /** The code reportResult and notifyProgress take as success. */
    public static final int SUCCESS = Integer.MAX_VALUE;

    private static final DeviceConnection INSTANCE = new DeviceConnection();

    public static DeviceConnection getInstance() {
        return INSTANCE;
    }

    public boolean initialized;
    public Context context;
    public String appKey;
    public final List<byte[]> receivedPackets = new ArrayList<>();
    public IWrite writer;
    public int state;
    public TimeStore timeStore;
    public BackgroundTask pendingTask;
    public int errorCode;

    /** Sends a payload under a command byte, framed and chunked by ChunkedWrite. */
    public void sendCommand(byte[] payload, byte command) {
        TaskRunner.execute(new ChunkedWrite(this, payload, command));
    }

    /**
     * The value's four bytes, most significant first. The second argument's meaning is not in the
     * callers; it is not used.
     */
    public static byte[] intToBytes(int value, int unused) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public void handleCommand02(byte[] packet, VerificationListener listener) {
        answerWithKey(packet, listener);
    }

    public void handleCommand04(byte[] packet, VerificationListener listener) {
        answerWithKey(packet, listener);
    }

    public void handleCommand0C(byte[] packet, VerificationListener listener) {
        answerWithKey(packet, listener);
    }

    private void answerWithKey(byte[] packet, VerificationListener listener) {
        receivedPackets.add(packet);
        String reason;
        try {
            SmKeys.loadPrivateKey();
            reason = "this stand-in answers no step";
        } catch (RuntimeException e) {
            reason = "no key (" + e.getMessage() + ")";
        }
        Logger.debug("certification refused: " + reason);
        errorCode = NO_KEY;
        notifyError(listener, errorCode);
    }

    public void removeTask(BackgroundTask task) {
        if (task != null && pendingTask == task) {
            pendingTask = null;
        }
    }

    public void notifyProgress(VerificationListener listener, int progress) {
        reportResult(listener, progress);
    }

    public void notifyError(VerificationListener listener, int code) {
        if (listener != null) {
            listener.onError(code);
        }
    }

    public void reportResult(VerificationListener listener, int code) {
        if (listener == null) {
            return;
        }
        if (code == SUCCESS) {
            listener.onSuccess();
        } else {
            listener.onError(code);
        }
    }
}
