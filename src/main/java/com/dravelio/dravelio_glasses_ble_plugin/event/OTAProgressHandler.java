/*
 * Reports over-the-air update progress to its event channel as (state, progress) pairs posted to
 * the main looper. The connection gets no listener here; listeners come only from the two factory
 * methods. The firmware listener also schedules a reconnect ten seconds after any abort,
 * completion or error, while the AllWinner listener only reports.
 */
package com.dravelio.dravelio_glasses_ble_plugin.event;

import android.os.Handler;
import android.os.Looper;

import com.dravelio.glasses.conn.CRPBleConnection;
import com.dravelio.glasses.conn.listener.CRPOtaListener;
import com.dravelio.dravelio_glasses_ble_plugin.base.BaseConnectionEventChannelHandler;
import com.dravelio.dravelio_glasses_ble_plugin.common.MyLog;

public class OTAProgressHandler extends BaseConnectionEventChannelHandler {
    public static final OTAProgressHandler instance = new OTAProgressHandler();

    public static OTAProgressHandler getInstance() {
        return instance;
    }

    @Override
    public void setConnListener(CRPBleConnection connection) {

    }

    /**
     * Callbacks map to these values: download start emits (0, 0) and download complete (0, 100);
     * progress start emits (1, 0) and each progress change (1, percent); completion emits (2,
     * 100); abort and error emit (3, 0). Example: a 45 percent callback emits (1, 45).
     */
    public CRPOtaListener createFirmwareOtaListener() {
        return new CRPOtaListener() {
            @Override
            public void onDownloadStarting() {
                MyLog.d("OTAProgressHandler", "Firmware OTA: downloadStarting");
                emitOtaState(0, 0);
            }

            @Override
            public void onProgressStarting() {
                MyLog.d("OTAProgressHandler", "Firmware OTA: progressStarting");
                emitOtaState(1, 0);
            }

            @Override
            public void onProgressChanged(int progress) {
                MyLog.d("OTAProgressHandler", "Firmware OTA: progressChanged: " + progress);
                emitOtaState(1, progress);
            }

            @Override
            public void onDownloadComplete() {
                MyLog.d("OTAProgressHandler", "Firmware OTA: downloadComplete");
                emitOtaState(0, 100);
            }

            @Override
            public void onAborted() {
                MyLog.d("OTAProgressHandler", "Firmware OTA: aborted");
                emitOtaState(3, 0);
                // Abort, completion and error each schedule a reconnect. Every call posts a new
                // delayed task without cancelling an earlier one, so two terminal callbacks queue
                // two reconnects.
                restartBleConnectService(OTAProgressHandler.this);
            }

            @Override
            public void onCompleted() {
                MyLog.d("OTAProgressHandler", "Firmware OTA: completed");
                emitOtaState(2, 100);
                restartBleConnectService(OTAProgressHandler.this);
            }

            @Override
            public void onError(int error, String msg) {
                MyLog.e("OTAProgressHandler", "Firmware OTA: error: code=" + error + ", msg=" + msg);
                emitOtaState(3, 0);
                restartBleConnectService(OTAProgressHandler.this);
            }
        };
    }

    public CRPOtaListener createAllWinnerOtaListener() {
        return new CRPOtaListener() {
            @Override
            public void onDownloadStarting() {
                MyLog.d("OTAProgressHandler", "AllWinner OTA: downloadStarting");
                emitOtaState(0, 0);
            }

            @Override
            public void onProgressStarting() {
                MyLog.d("OTAProgressHandler", "AllWinner OTA: progressStarting");
                emitOtaState(1, 0);
            }

            @Override
            public void onProgressChanged(int progress) {
                MyLog.d("OTAProgressHandler", "AllWinner OTA: progressChanged: " + progress);
                emitOtaState(1, progress);
            }

            @Override
            public void onDownloadComplete() {
                MyLog.d("OTAProgressHandler", "AllWinner OTA: downloadComplete");
                emitOtaState(0, 100);
            }

            @Override
            public void onAborted() {
                // Unlike the firmware listener, the terminal callbacks here only send the state
                // and never schedule a reconnect.
                MyLog.d("OTAProgressHandler", "AllWinner OTA: aborted");
                emitOtaState(3, 0);
            }

            @Override
            public void onCompleted() {
                MyLog.d("OTAProgressHandler", "AllWinner OTA: completed");
                emitOtaState(2, 100);
            }

            @Override
            public void onError(int error, String msg) {
                MyLog.e("OTAProgressHandler", "AllWinner OTA: error: code=" + error + ", msg=" + msg);
                emitOtaState(3, 0);
            }
        };
    }

    /**
     * Posting through a main-looper Handler makes the emit task run on the main thread, whatever
     * thread the update callback came from, and tasks run in the order they were posted.
     */
    public void emitOtaState(int state, int progress) {
        new Handler(Looper.getMainLooper()).post(new OtaProgressEmitTask(this, state, progress));
    }

    public static void restartBleConnectService(OTAProgressHandler handler) {
        // 10 * 1000 gives a 10000 ms delay before OtaReconnectTask runs on the main thread.
        int ms = 10 * 1000;
        MyLog.d("OTAProgressHandler", "restartBleConnectService requested, delayMs="+ ms);
        new Handler(Looper.getMainLooper()).postDelayed(new OtaReconnectTask(), ms);
    }
}
