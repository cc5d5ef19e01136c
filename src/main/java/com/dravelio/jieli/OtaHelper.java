/*
 * Singleton that drives one OTA upgrade at a time over the JieLi Bluetooth OTA manager. start
 * checks its inputs, clears any previous run, hands off the default GATT link and connects.
 * btEventCallback reacts to the initial connection by querying target info, and
 * MandatoryUpdateCallback then calls handleTargetInfo and startOtaUpgrade. upgradeCallback turns
 * SDK progress into monotonic listener progress. Disconnects are handled by retries and timeouts
 * posted on the main handler. Every terminal path marks the session state, calls release and only
 * then notifies the listener it captured beforehand, because release clears session and its
 * listener.
 */
package com.dravelio.jieli;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jieli.jl_bt_ota.interfaces.BtEventCallback;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.model.response.TargetInfoResponse;
import com.dravelio.command.GattDisconnector;
import com.dravelio.command2.MessageSender;
import com.dravelio.app.AppContext;
import com.dravelio.glasses.conn.listener.CRPOtaListener;
import com.dravelio.glasses.sdk.R;
import com.dravelio.glasses.util.BleLog;
import com.dravelio.jieli.OTASession.OTAState;

import java.io.File;

public class OtaHelper {
    /**
     * Holder idiom: the instance is created when getInstance first touches this nested class.
     */
    public static class InstanceHolder {
        public static final OtaHelper instance = new OtaHelper();
    }

    public static OtaHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Every delayed retry and timeout is posted to the main looper. release removes
     * loaderTimeoutTask and firmwareDisconnectTask from it. A pending InitialReconnectTask stays
     * queued but rechecks hasActiveSession when it runs.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created in start and nulled in release. Callbacks can still arrive after release, so most
     * paths check it for null.
     */
    public JieLiOtaManager otaManager;
    /**
     * Null while idle. release marks it finished and drops it, so callbacks that captured it
     * earlier can detect that it is stale.
     */
    public OTASession session;
    public LoaderScanner reconnectScanner;

    /**
     * Both counters are capped at 3 by their retry methods and reset to 0 by start and release.
     */
    public int initialRetryCount;
    public int loaderRetryCount;

    /**
     * Set right after disconnectDefaultGatt. It makes release call endOta exactly once per
     * successful start.
     */
    public boolean resourcesHeld;

    /**
     * Checks run in order: a null listener returns silently, a missing file reports code 17, and
     * an active session reports code 23. Only after these checks does any previous state get torn
     * down.
     */
    @SuppressLint("MissingPermission")
    public void start(File otaFile, CRPOtaListener listener) {
        if (listener == null) {
            BleLog.i("OTAHelper start: listener is null");
            return;
        }
        if (otaFile == null || !otaFile.exists()) {
            listener.onError(17, "JieLi OTA file not found: " + (otaFile == null ? "null" : otaFile.getAbsolutePath()));
            return;
        }

        // Same test as hasActiveSession. A session that is terminal or already finished lets a new
        // start proceed.
        if (session != null && !session.isTerminal() && !session.finished) {
            listener.onError(23, "JieLi OTA is already running");
            return;
        }

        // Clears any leftover manager, scanner, timeouts and session before a new manager is
        // built, so stale callbacks cannot act on the new run.
        release();

        Context context = AppContext.getContext();
        otaManager = new JieLiOtaManager(context);
        BluetoothDevice device = otaManager.initialDevice;
        if (device == null) {
            device = otaManager.getConnectedDevice();
        }
        if (device == null) {
            // This release only drops the new manager. resourcesHeld is still false here, so
            // endOta is not called.
            release();
            listener.onError(19, "No connected JieLi OTA device");
            return;
        }

        reconnectScanner = null;
        OTASession nextSession = new OTASession();
        nextSession.listener = listener;
        BluetoothDevice initialDevice = otaManager.initialDevice;
        // This address becomes the scan target when retryLoaderReconnect rescans for the loader.
        nextSession.address = initialDevice == null ? AppContext.getDeviceAddress() : initialDevice.getAddress();
        nextSession.state = OTAState.CONNECTING_INITIAL;
        // The session is installed before the connect call, so the connection callbacks see an
        // active session.
        session = nextSession;
        nextSession.device = device;
        initialRetryCount = 0;
        loaderRetryCount = 0;

        // The default GATT link is given up before the OTA link is made, and the sender takes only
        // OTA messages from now on. The flag set next makes release undo this with endOta.
        MessageSender.getInstance().startOta();
        GattDisconnector.disconnectDefaultGatt();
        resourcesHeld = true;
        otaManager.connectionListener = connectionListener;

        // priority 0 selects BLE
        BluetoothOTAConfigure configure = BluetoothOTAConfigure.createDefault()
                .setPriority(0)
                .setUseAuthDevice(true)
                .setBleIntervalMs(500)
                .setTimeoutMs(3000)
                .setMtu(500)
                .setNeedChangeMtu(false)
                .setUseReconnect(false);
        // The firmware path and settings are applied before registering the callback and
        // connecting. The connect outcome then arrives in btEventCallback.onConnection.
        configure.setFirmwareFilePath(otaFile.getAbsolutePath());
        BleLog.i("OTAHelper configure: priority=BLE, useAuthDevice=true, useReconnect=false, mtu=500, file=" + otaFile.getAbsolutePath());
        otaManager.configure(configure);
        otaManager.registerBluetoothCallback(btEventCallback);
        otaManager.connectBluetoothDevice(device);
    }

    /**
     * Does nothing before start or after release. A failure from cancelOTA is only logged, and the
     * cleanup and onAborted still follow.
     */
    public void cancel() {
        if (otaManager == null) {
            return;
        }
        try {
            otaManager.cancelOTA();
        } catch (Exception e) {
            BleLog.i("OTAHelper cancelOTA failed: " + e.getMessage());
        }
        OTASession currentSession = session;
        // The listener is captured first because release nulls session.listener. onAborted is
        // called after release, so the helper is already idle when the listener runs.
        CRPOtaListener currentListener = currentSession == null ? null : currentSession.listener;
        if (currentSession != null) {
            currentSession.state = OTAState.ABORTED;
        }
        release();
        if (currentListener != null) {
            currentListener.onAborted();
        }
    }

    /**
     * Shared terminal path for every failure. With reason "timeout" the listener receives the
     * localized base message followed by " timeout". A null or empty reason sends the base message
     * alone.
     */
    public final void fail(String reason) {
        OTASession currentSession = session;
        CRPOtaListener currentListener = currentSession == null ? null : currentSession.listener;
        if (currentSession != null) {
            currentSession.state = OTAState.ERROR;
        }
        release();
        if (currentListener != null) {
            String baseMsg = AppContext.getContext().getString(R.string.dfu_status_error_msg);
            String errorMsg = reason == null || reason.isEmpty() ? baseMsg : baseMsg + " " + reason;
            currentListener.onError(23, errorMsg);
        }
    }

    /**
     * Allows three delayed reconnects. Calls one to three raise the count to 1, 2 and 3 and each
     * post InitialReconnectTask 2000 ms later. The fourth call finds the count at 3 and fails the
     * session.
     */
    public final void retryInitialConnect() {
        if (!hasActiveSession() || otaManager == null) return;
        if (initialRetryCount >= 3) {
            BleLog.i("OTAHelper initial reconnect failed");
            fail("JieLi OTA initial reconnect failed");
            return;
        }
        initialRetryCount++;
        session.state = OTAState.CONNECTING_INITIAL;
        BleLog.i("OTAHelper initial reconnect: " + initialRetryCount);
        mainHandler.postDelayed(new InitialReconnectTask(this), 2000L);
    }

    /**
     * Only checks loaderRetryCount here. The count is raised in LoaderReconnectCallback each time
     * a found device is connected.
     */
    public final void retryLoaderReconnect(String reason) {
        if (!hasActiveSession()) {
            return;
        }
        if (loaderRetryCount >= 3) {
            fail("JieLi OTA loader reconnect failed: " + reason);
            return;
        }
        BleLog.i("OTAHelper retry loader reconnect: " + reason);
        if (!hasActiveSession() || otaManager == null) return;
        if (reconnectScanner == null) {
            reconnectScanner = new LoaderScanner(AppContext.getContext());
        }
        // A pending loader timeout is dropped so it cannot start a second scan while this one
        // runs.
        mainHandler.removeCallbacks(loaderTimeoutTask);
        // While in WAITING_LOADER, a disconnect event is ignored and a failed connection is left
        // to the SDK.
        session.state = OTAState.WAITING_LOADER;
        LoaderScanner scanner = reconnectScanner;
        String address = session.address;
        LoaderReconnectCallback callback = new LoaderReconnectCallback(this);
        // restart the scanner from a clean state for the session address
        scanner.stopScan();
        // The scanner matches found devices against the session address after formatting it with
        // OtaAddressUtils.
        scanner.targetAddress = OtaAddressUtils.normalizeAddress(address);
        scanner.listener = callback;
        scanner.retryCount = 0;
        scanner.retryScan();
    }

    /**
     * UPGRADING_LOADER is chosen only when both flags are true. handleTargetInfo sets both when
     * double backup is unsupported. If double backup is supported, or no target info arrived to
     * set them, the state is UPGRADING_FIRMWARE.
     */
    public final void startOtaUpgrade() {
        if (!hasActiveSession() || otaManager == null) return;
        session.state = session.singleBackupKnown && session.singleBackup
                ? OTAState.UPGRADING_LOADER
                : OTAState.UPGRADING_FIRMWARE;
        BleLog.i("OTAHelper startOTA: state=" + session.state + ", singleBackupKnown=" + session.singleBackupKnown
                + ", singleBackup=" + session.singleBackup);
        try {
            // An exception thrown while starting ends the session through fail with the exception
            // message.
            otaManager.startOTA(upgradeCallback);
        } catch (Exception e) {
            BleLog.i("OTAHelper startOTA exception: " + e.getMessage());
            fail("JieLi OTA start failed: " + e.getMessage());
        }
    }

    /**
     * A null response changes nothing. Otherwise singleBackupKnown is set and singleBackup
     * becomes the inverse of double-backup support; for example, isSupportDoubleBackup false gives
     * singleBackup true.
     */
    public final void handleTargetInfo(TargetInfoResponse response) {
        if (!hasActiveSession()) return;
        if (response == null) {
            BleLog.i("OTAHelper target info is null, keep backup type unknown");
            return;
        }
        boolean dualBackup = response.isSupportDoubleBackup();
        session.singleBackupKnown = true;
        session.singleBackup = !dualBackup;
        BleLog.i("OTAHelper target info: supportDoubleBackup=" + dualBackup
                + ", singleBackupOtaWay=" + response.getSingleBackupOtaWay());
        BleLog.i("jieli ota singleBackup=" + session.singleBackup + " supportDoubleBackup=" + dualBackup);
    }

    /**
     * A session counts as active from start until it is marked terminal or finished, and release
     * always marks it finished.
     */
    public final boolean hasActiveSession() {
        return session != null && !session.isTerminal() && !session.finished;
    }

    public void setListener(CRPOtaListener l) {}

    /**
     * Teardown order: cancel timeouts, stop the scanner, detach the listener and callback, release
     * the manager, end the OTA hand-off once, reset the counters, then mark the session finished
     * without a listener. Failures during unregister or release are only logged. A second call
     * finds nothing left to release.
     */
    public final void release() {
        mainHandler.removeCallbacks(loaderTimeoutTask);
        mainHandler.removeCallbacks(firmwareDisconnectTask);
        if (reconnectScanner != null) {
            reconnectScanner.stopScan();
            reconnectScanner = null;
        }
        if (otaManager != null) {
            otaManager.connectionListener = null;
            try {
                otaManager.unregisterBluetoothCallback(btEventCallback);
            } catch (Exception e) {
                BleLog.i("OTAHelper unregister callback failed: " + e.getMessage());
            }
            try {
                otaManager.release();
            } catch (Exception e) {
                BleLog.i("OTAHelper release failed: " + e.getMessage());
            }
            otaManager = null;
        }
        if (resourcesHeld) {
            resourcesHeld = false;
            MessageSender.getInstance().endOta();
        }
        initialRetryCount = 0;
        loaderRetryCount = 0;
        if (session != null) {
            session.finished = true;
            session.listener = null;
        }
        session = null;
    }

    /**
     * Armed for 12 s after a loader connect attempt. A connected event removes it. If the state is
     * still CONNECTING_LOADER when it fires, the scan is restarted.
     */
    public final Runnable loaderTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (session != null && session.state == OTAState.CONNECTING_LOADER) {
                BleLog.i("OTAHelper loader connect timeout, fallback to scan");
                retryLoaderReconnect("loader connect timeout");
            }
        }
    };

    /**
     * Armed for 8 s after a disconnect during transfer. If by then the state has not moved into a
     * loader state, the OTA fails.
     */
    public final Runnable firmwareDisconnectTask = new Runnable() {
        @Override
        public void run() {
            if (!hasActiveSession() || otaManager == null) return;
            OTAState current = session.state;
            if (current != OTAState.UPGRADING_LOADER
                    && current != OTAState.WAITING_LOADER
                    && current != OTAState.CONNECTING_LOADER) {
                fail("JieLi OTA disconnected during firmware transfer");
            }
        }
    };

    public final IUpgradeCallback upgradeCallback = new IUpgradeCallback() {
        @Override
        public void onStartOTA() {
            BleLog.i("OTAHelper onStartOTA");
            OTASession currentSession = session;
            // progressStartingSent acts here as a once-flag, so onProgressStarting is sent at most
            // once per session.
            if (currentSession == null || currentSession.progressStartingSent) return;
            currentSession.progressStartingSent = true;
            CRPOtaListener l = currentSession.listener;
            if (l != null) {
                l.onProgressStarting();
            }
        }

        @Override
        public void onNeedReconnect(String addr, boolean isNewReconnectWay) {
            BleLog.i("OTAHelper onNeedReconnect addr: " + addr + ", isNewReconnectWay: " + isNewReconnectWay);
            BleLog.i("OTAHelper use SDK-managed loader reconnect");
        }

        @Override
        public void onProgress(int type, float progress) {
            BleLog.i("OTAHelper onProgress type: " + type + ", progress: " + progress);
            if (!hasActiveSession()) return;
            OTASession currentSession = session;
            // type 0: loader stage
            if (type == 0) {
                // The first loader-stage report sets both flags, which makes the report below
                // reach the listener.
                if (!currentSession.singleBackupKnown) {
                    currentSession.singleBackupKnown = true;
                    currentSession.singleBackup = true;
                }
                currentSession.state = OTAState.UPGRADING_LOADER;
                // downloadStarted guards onDownloadStarting, and completeDownload does nothing
                // until it is set.
                if (!currentSession.downloadStarted) {
                    currentSession.downloadStarted = true;
                    CRPOtaListener l = currentSession.listener;
                    if (l != null) {
                        l.onDownloadStarting();
                    }
                }
                // The listener may have cancelled or restarted the OTA during its callback. Work
                // continues only while this exact session is still current.
                if (!isCurrentSession(OtaHelper.this, currentSession)) return;
                if (currentSession.singleBackup) {
                    dispatchProgress(OtaHelper.this, type, progress);
                    if (!isCurrentSession(OtaHelper.this, currentSession)) return;
                }
                // A loader-stage value of 99 or more is treated as the end of the download stage.
                if (progress >= 99f) {
                    completeDownload(OtaHelper.this);
                }
                return;
            }
            // type 1: firmware stage
            if (type == 1) {
                // Entering the firmware stage first closes the download stage. This does nothing
                // if that stage already completed or never started.
                completeDownload(OtaHelper.this);
                if (!isCurrentSession(OtaHelper.this, currentSession)) return;
                currentSession.state = OTAState.UPGRADING_FIRMWARE;
                dispatchProgress(OtaHelper.this, type, progress);
                return;
            }
        }

        @Override
        public void onCancelOTA() {
            BleLog.i("OTAHelper onCancelOTA");
            OTASession currentSession = session;
            CRPOtaListener l = currentSession == null ? null : currentSession.listener;
            if (currentSession != null) {
                currentSession.state = OTAState.ABORTED;
            }
            release();
            if (l != null) {
                l.onAborted();
            }
        }

        @Override
        public void onError(BaseError baseError) {
            BleLog.i("OTAHelper onError: " + describeError(OtaHelper.this, baseError));
            fail(describeError(OtaHelper.this, baseError));
        }

        @Override
        public void onStopOTA() {
            BleLog.i("OTAHelper onStopOTA");
            OTASession currentSession = session;
            CRPOtaListener l = currentSession == null ? null : currentSession.listener;
            if (currentSession != null) {
                currentSession.state = OTAState.DONE;
            }
            release();
            if (l != null) {
                l.onCompleted();
            }
        }
    };

    /**
     * True only for the installed session while it is neither terminal nor finished. Callbacks use
     * it to notice that a listener call replaced or ended the session.
     */
    public static boolean isCurrentSession(OtaHelper helper, OTASession target) {
        return target != null && helper.session == target && !target.isTerminal() && !target.finished;
    }

    /**
     * Runs at most once per session, after downloadStarted is set. When singleBackup is true,
     * progress is first pushed to at least 100; for example, if lastProgress is 97 the listener gets
     * 100 and lastProgress becomes 100. onDownloadComplete follows.
     */
    public static void completeDownload(OtaHelper helper) {
        OTASession currentSession = helper.session;
        if (currentSession == null || !currentSession.downloadStarted || currentSession.downloadCompleted) return;
        if (currentSession.singleBackup && currentSession.listener != null) {
            int progress = Math.max(currentSession.lastProgress, 100);
            BleLog.i("jieli ota onDownloadComplete dispatch progress=" + progress);
            if (progress > helper.session.lastProgress) {
                helper.session.lastProgress = progress;
                if (helper.session != null && helper.session.listener != null) {
                    helper.session.listener.onProgressChanged(progress);
                }
            }
        }
        // The progress callback may have ended the session, so the session is checked again before
        // it is marked complete.
        if (helper.session != currentSession || !isCurrentSession(helper, currentSession)) return;
        currentSession.downloadCompleted = true;
        CRPOtaListener l = currentSession.listener;
        if (l != null) {
            l.onDownloadComplete();
        }
    }

    /**
     * Clamps the value to 0–100 and truncates it. Any positive value becomes at least 1 (0.4 gives
     * 1), and the result never falls below lastProgress. The listener is called only when the value
     * rises; for example, with lastProgress at 40, an input of 35 gives 40 and sends nothing, while
     * 41.7 sends 41.
     */
    public static void dispatchProgress(OtaHelper helper, int type, float progress) {
        OTASession currentSession = helper.session;
        if (currentSession == null || currentSession.listener == null) return;
        int dispatchProgress = progress < 0f ? 0 : progress > 100f ? 100 : (int) progress;
        if (progress > 0f && dispatchProgress == 0) {
            dispatchProgress = 1;
        }
        if (dispatchProgress < currentSession.lastProgress) {
            dispatchProgress = currentSession.lastProgress;
        }
        BleLog.i("jieli ota progress type=" + type + " progress=" + progress + " dispatchProgress=" + dispatchProgress);
        if (dispatchProgress > helper.session.lastProgress) {
            helper.session.lastProgress = dispatchProgress;
            if (helper.session != null && helper.session.listener != null) {
                helper.session.listener.onProgressChanged(dispatchProgress);
            }
        }
    }

    public final BtEventCallback btEventCallback = new BtEventCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            // Copied to locals once so every branch works on the same handler and tasks.
            Runnable loaderTimeout = loaderTimeoutTask;
            Runnable disconnectTask = firmwareDisconnectTask;
            Handler handler = mainHandler;
            BleLog.i("OTAHelper onConnection device: " + (device == null ? "null" : device.getAddress())
                    + ", status: " + status);
            if (!hasActiveSession()) return;
            switch (status) {
                case 3: // connecting
                    BleLog.i("OTAHelper onConnection CONNECTION_CONNECTING");
                    return;
                case 1: // connected
                    // Any connect ends the pending loader timeout, the firmware-disconnect check
                    // and the scan.
                    handler.removeCallbacks(loaderTimeout);
                    handler.removeCallbacks(disconnectTask);
                    if (reconnectScanner != null) {
                        reconnectScanner.stopScan();
                    }
                    if (session != null && device != null) {
                        session.device = device;
                    }
                    // A loader reconnect moves straight to firmware upgrading without querying
                    // target info again.
                    if (session != null && session.state == OTAState.CONNECTING_LOADER) {
                        BleLog.i("OTAHelper loader connected");
                        session.state = OTAState.UPGRADING_FIRMWARE;
                        return;
                    }
                    // If the manager already reports an OTA in progress, this connect needs no
                    // further action.
                    if (otaManager != null && otaManager.isOTA()) {
                        BleLog.i("OTAHelper onConnection isOTA");
                        return;
                    }
                    BleLog.i("OTAHelper initial connection ok, query target info");
                    session.state = OTAState.INIT_CONNECTED;
                    if (!hasActiveSession() || otaManager == null) return;
                    BleLog.i("OTAHelper queryMandatoryUpdate start");
                    try {
                        // The query result continues in MandatoryUpdateCallback. If the call
                        // throws, the same two steps run here with the manager's cached device
                        // info.
                        otaManager.queryMandatoryUpdate(new MandatoryUpdateCallback(OtaHelper.this));
                    } catch (Exception e) {
                        BleLog.i("OTAHelper queryMandatoryUpdate exception: " + e.getMessage());
                        handleTargetInfo(otaManager == null ? null : otaManager.getDeviceInfo());
                        startOtaUpgrade();
                    }
                    return;
                case 2: // connection failed
                    // In loader states the SDK is left to reconnect. Any other state goes through
                    // the capped initial retry.
                    if (session == null) return;
                    OTAState failedState = session.state;
                    if (failedState == OTAState.UPGRADING_LOADER
                            || failedState == OTAState.WAITING_LOADER
                            || failedState == OTAState.CONNECTING_LOADER) {
                        BleLog.i("OTAHelper loader connection failed, wait SDK-managed reconnect");
                        return;
                    }
                    if (failedState != OTAState.UPGRADING_LOADER
                            && failedState != OTAState.CONNECTING_LOADER
                            && failedState != OTAState.WAITING_LOADER) {
                        retryInitialConnect();
                        return;
                    }
                    retryLoaderReconnect("loader connection failed");
                    return;
                case 0: // disconnected
                    // The loader-connect state rescans, the other loader states wait, a disconnect
                    // during transfer arms a delayed check, and anything else retries the initial
                    // connect.
                    if (session == null || otaManager == null) return;
                    if (session.state == OTAState.CONNECTING_LOADER) {
                        BleLog.i("OTAHelper loader connection disconnected, retry reconnect");
                        retryLoaderReconnect("loader connection disconnected");
                        return;
                    }
                    if (session.state == OTAState.UPGRADING_LOADER) {
                        BleLog.i("OTAHelper loader disconnected, wait SDK-managed reconnect");
                        return;
                    }
                    if (session.state == OTAState.WAITING_LOADER) {
                        BleLog.i("OTAHelper ignore disconnect during loader reconnect");
                        return;
                    }
                    if (otaManager.isOTA()) {
                        BleLog.i("OTAHelper firmware transfer disconnected, wait for OTA callback");
                        // The earlier check is removed before reposting, so only one 8-second
                        // check is pending at a time.
                        handler.removeCallbacks(disconnectTask);
                        handler.postDelayed(disconnectTask, 8000L);
                        return;
                    }
                    retryInitialConnect();
                    return;
            }
        }
    };

    /**
     * Only logs a raw disconnect during the loader upgrade. It never changes the session.
     */
    public final JieLiOtaManager.ConnectionStateListener connectionListener =
            new JieLiOtaManager.ConnectionStateListener() {
                @Override
                public void onConnectionChanged(BluetoothDevice device, int state) {
                    if (!hasActiveSession()) return;
                    // state 0: disconnected
                    if (state == BluetoothProfile.STATE_DISCONNECTED
                            && session.state == OTAState.UPGRADING_LOADER) {
                        BleLog.i("OTAHelper raw loader disconnect, wait SDK-managed reconnect");
                    }
                }
            };

    /**
     * Produces "code=…, subCode=…, message=…" from the error. A null error gives "unknown".
     */
    public static String describeError(OtaHelper helper, BaseError error) {
        if (error == null) return "unknown";
        StringBuilder sb = new StringBuilder();
        sb.append("code=").append(error.getCode());
        sb.append(", subCode=").append(error.getSubCode());
        sb.append(", message=").append(error.getMessage());
        return sb.toString();
    }
}
