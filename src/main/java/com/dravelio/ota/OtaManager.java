/*
 * Drives one OTA upgrade through a single shared instance. startUpgrade serves the firmware file
 * through the local file server and, after a delay, enqueues a high-priority packet carrying the
 * served URL. The device then reports progress, success or failure through onOtaStateChanged,
 * which forwards each event to the stored listener. Success and failure both clear the listener
 * and stop the file server, so a new startUpgrade or setListener call is needed before a caller
 * hears further events.
 */
package com.dravelio.ota;

import android.text.TextUtils;

import com.dravelio.command.PacketWriter;
import com.dravelio.command2.CommandMessage;
import com.dravelio.handler.MainHandler;
import com.dravelio.glasses.conn.listener.CRPOtaListener;
import com.dravelio.glasses.conn.protos.OTAState;
import com.dravelio.glasses.sdk.R;
import com.dravelio.glasses.util.BleLog;
import com.dravelio.protocol.DeviceCommands;
import com.dravelio.server.LocalFileServer;
import com.dravelio.app.AppContext;

import java.io.File;

public class OtaManager {
    /**
     * Listener for the current upgrade. It is null once an upgrade has finished or failed, and
     * state events are then only logged.
     */
    public CRPOtaListener listener;

    public static OtaManager getInstance() {
        return Holder.INSTANCE;
    }

    public void startUpgrade(File file, CRPOtaListener listener) {
        if (file == null || listener == null) {
            BleLog.i("file or listener is null");
            return;
        }

        this.listener = listener;
        listener.onProgressStarting();

        LocalFileServer server = LocalFileServer.getInstance();
        // An empty or null URL is not rejected here. The delayed task checks it and routes to
        // handleFailure.
        final String url = server.startServer(file);
        BleLog.d("otaUrl: " + url);
        // send the OTA URL to the device after a short delay
        MainHandler.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(url)) {
                    handleFailure();
                } else {
                    byte[] upgradePackage = DeviceCommands.buildOtaPackage(url, file);
                    PacketWriter.getInstance().enqueue(
                            upgradePackage,
                            CommandMessage.Priority.HIGH,
                            new OtaUrlCallback(OtaManager.this));
                }
            }
        }, 1500);
    }

    /**
     * Reports error code 23 with a localized message only while a listener is set. It then clears
     * the listener and stops the server, so repeated failures reach the caller at most once.
     */
    public final void handleFailure() {
        BleLog.i("ota process failed: otaListener is " + listener);
        if (listener != null) {
            listener.onError(23, AppContext.getContext().getString(R.string.dfu_status_error_msg));
        }
        listener = null;
        LocalFileServer.getInstance().stop();
    }

    public void setListener(CRPOtaListener otaListener) {
        if (otaListener == null) {
            BleLog.i("listener is null");
            return;
        }
        this.listener = otaListener;
    }

    /**
     * Only stops the file server. The listener stays set and no device command is sent.
     */
    public void cancel() {
        LocalFileServer.getInstance().stop();
    }

    public void onOtaStateChanged(OTAState otaState) {
        if (otaState == null) {
            BleLog.i("otaState is null");
            return;
        }
        BleLog.d("ota state: " + otaState);

        if (otaState.getType() == OTAState.StateType.StateProgress) {
            int progress = otaState.getProgress();
            if (listener != null) {
                listener.onProgressChanged(progress);
            }
        } else if (otaState.getType() == OTAState.StateType.StateSuccess) {
            if (listener != null) {
                listener.onCompleted();
            }
            listener = null;
            LocalFileServer.getInstance().stop();
        } else if (otaState.getType() == OTAState.StateType.StateFail) {
            handleFailure();
        }
    }

    public static class Holder {
        public static final OtaManager INSTANCE = new OtaManager();
    }
}
