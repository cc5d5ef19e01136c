/*
 * Turns each request into a protocol byte array built by one of the command builders and hands it
 * to the shared PacketWriter. Requests that expect data back first store the caller's callback or
 * listener in callbackRegistry and only then send, so the device's later reply is delivered from
 * the registry rather than from the write result. Sends that need a write result use enqueue with
 * a priority and a CRPCommandCallback, while fire-and-forget sends go through sendBytes or
 * enqueueHighPriority. Wi-Fi, OTA, file transfer, audio and downloads are delegated to singletons
 * or per-call helpers. Wi-Fi enabling is guarded by an acquire flag, and a transport generation
 * number lets it drop steps that have gone stale.
 */
package com.dravelio.glasses.impl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;

import com.dravelio.ota.OtaManager;
import com.dravelio.app.AppContext;
import com.dravelio.media.DialogueAudioManager;
import com.dravelio.media.TeleprompterAudioDecoder;
import com.dravelio.media.TranslationAudioManager;
import com.dravelio.command.GlassesCommandDispatcher;
import com.dravelio.command.PacketWriter;
import com.dravelio.device.DeviceType;
import com.dravelio.download.MediaFileDownloader;
import com.dravelio.download.ResourceDownloader;
import com.dravelio.firmware.FirmwareVersionChecker;
import com.dravelio.gatt.GattConnection;
import com.dravelio.command2.CommandMessage;
import com.dravelio.jieli.OtaHelper;
import com.dravelio.heartbeat.HeartRateManager;
import com.dravelio.filetransfer.FileTransferManager;
import com.dravelio.wifi.WifiConnectionManager;
import com.dravelio.wifi.WifiEnabler;
import com.dravelio.wifi.WifiInfoProvider;
import com.dravelio.wifi.WifiTransportResolver;
import com.dravelio.protocol.AiCommands;
import com.dravelio.protocol.AudioCommands;
import com.dravelio.protocol.CameraCommands;
import com.dravelio.protocol.DeviceCommands;
import com.dravelio.protocol.DisplayCommands;
import com.dravelio.protocol.FlowCommands;
import com.dravelio.protocol.MsgNotifyCommands;
import com.dravelio.protocol.NavCommands;
import com.dravelio.protocol.TeleCommands;
import com.dravelio.protocol.TestCommands;
import com.dravelio.protocol.TimeCommands;
import com.dravelio.protocol.TranslateCommands;
import com.dravelio.glasses.conn.CRPBleConnection;
import com.dravelio.glasses.conn.bean.CRPCameraOrientationInfo;
import com.dravelio.glasses.conn.bean.CRPFirmwareRequestInfo;
import com.dravelio.glasses.conn.bean.TeleprompterFileTransferMeta;
import com.dravelio.glasses.conn.callback.CRPAiButtonModeCallback;
import com.dravelio.glasses.conn.callback.CRPAiDialogueConfigCallback;
import com.dravelio.glasses.conn.callback.CRPAudioStateCallback;
import com.dravelio.glasses.conn.callback.CRPAutomaticShutdownTimeCallback;
import com.dravelio.glasses.conn.callback.CRPCameraOrientationCallback;
import com.dravelio.glasses.conn.callback.CRPCameraOrientationInfoCallback;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceBTEnabledStateCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceBTStateCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceIdCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceStorageInfoCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceVersionCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceVolumeCallback;
import com.dravelio.glasses.conn.callback.CRPFileDownloadCallback;
import com.dravelio.glasses.conn.callback.CRPForceTaskShutdownCallback;
import com.dravelio.glasses.conn.callback.CRPNavFunctionConfigCallback;
import com.dravelio.glasses.conn.callback.CRPNavRouteOptionCallback;
import com.dravelio.glasses.conn.callback.CRPNavSearchResultCallback;
import com.dravelio.glasses.conn.callback.CRPNewFirmwareVersionCallback;
import com.dravelio.glasses.conn.callback.CRPNotificationConfigCallback;
import com.dravelio.glasses.conn.callback.CRPOWTranslateStateCallback;
import com.dravelio.glasses.conn.callback.CRPOpticalFunctionInfoCallback;
import com.dravelio.glasses.conn.callback.CRPScreenConfigCallback;
import com.dravelio.glasses.conn.callback.CRPTeleDeleteFileInfoCallback;
import com.dravelio.glasses.conn.callback.CRPVideoConfigCallback;
import com.dravelio.glasses.conn.callback.CRPVoiceWakeUpCallback;
import com.dravelio.glasses.conn.callback.CRPWearCheckCallback;
import com.dravelio.glasses.conn.listener.CRPAIMemoryReminderTriggerListener;
import com.dravelio.glasses.conn.listener.CRPAiDialogueListener;
import com.dravelio.glasses.conn.listener.CRPAllWinnerTemperatureChangeListener;
import com.dravelio.glasses.conn.listener.CRPBatteryListener;
import com.dravelio.glasses.conn.listener.CRPBleConnectionStateListener;
import com.dravelio.glasses.conn.listener.CRPDeviceRemoveListener;
import com.dravelio.glasses.conn.listener.CRPFeatureStateListener;
import com.dravelio.glasses.conn.listener.CRPFileTransListener;
import com.dravelio.glasses.conn.listener.CRPLanguageInfoCallback;
import com.dravelio.glasses.conn.listener.CRPMediaFileChangeListener;
import com.dravelio.glasses.conn.listener.CRPNavAudioFrameListener;
import com.dravelio.glasses.conn.listener.CRPNavSessionCtrlListener;
import com.dravelio.glasses.conn.listener.CRPOtaListener;
import com.dravelio.glasses.conn.listener.CRPSTALiveChangeListener;
import com.dravelio.glasses.conn.listener.CRPTeleprompterListener;
import com.dravelio.glasses.conn.listener.CRPTranslationListener;
import com.dravelio.glasses.conn.listener.CRPWearStateChangeListener;
import com.dravelio.glasses.conn.listener.CRPWifiChangeListener;
import com.dravelio.glasses.conn.listener.CRPWifiErrorListener;
import com.dravelio.glasses.conn.protos.AiDialogueInfo;
import com.dravelio.glasses.conn.protos.AiMemoryReminderList;
import com.dravelio.glasses.conn.protos.AiMemoryReminderReply;
import com.dravelio.glasses.conn.protos.AppErrorCode;
import com.dravelio.glasses.conn.protos.AudioCtrl;
import com.dravelio.glasses.conn.protos.AudioFrame;
import com.dravelio.glasses.conn.protos.BrightScreenInfo;
import com.dravelio.glasses.conn.protos.FlowStatus;
import com.dravelio.glasses.conn.protos.MsgNotifyConfig;
import com.dravelio.glasses.conn.protos.MsgNotifyInfo;
import com.dravelio.glasses.conn.protos.NavEndSummary;
import com.dravelio.glasses.conn.protos.NavFunctionConfig;
import com.dravelio.glasses.conn.protos.NavGuidanceInfo;
import com.dravelio.glasses.conn.protos.NavRouteOptionList;
import com.dravelio.glasses.conn.protos.NavSearchResult;
import com.dravelio.glasses.conn.protos.NavSessionCtrl;
import com.dravelio.glasses.conn.protos.NetworkInfo;
import com.dravelio.glasses.conn.protos.StaLiveMode;
import com.dravelio.glasses.conn.protos.StartTranFile;
import com.dravelio.glasses.conn.protos.TakePhoto;
import com.dravelio.glasses.conn.protos.TeleDeleteFileInfo;
import com.dravelio.glasses.conn.protos.TeleModifyTitleInfo;
import com.dravelio.glasses.conn.protos.TelePlayInfo;
import com.dravelio.glasses.conn.protos.TelePlayStateInfo;
import com.dravelio.glasses.conn.protos.TeleTimestampInfo;
import com.dravelio.glasses.conn.protos.TestSlave;
import com.dravelio.glasses.conn.protos.TranslateInfo;
import com.dravelio.glasses.conn.protos.TranslateStatus;
import com.dravelio.glasses.conn.protos.VersionInfo;
import com.dravelio.glasses.conn.protos.VideoConfig;
import com.dravelio.glasses.conn.protos.VideoRecord;
import com.dravelio.glasses.conn.type.CRPWifiTransport;
import com.dravelio.glasses.conn.type.CRPWifiType;
import com.dravelio.glasses.util.BleLog;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class GlassesBleConnection implements CRPBleConnection {

    /**
     * Every outgoing command goes through this one writer. enqueue takes a priority and an
     * optional callback for the write result. enqueueNormal and enqueueHighPriority take only the
     * bytes, so callers on those paths never learn whether the write succeeded.
     */
    public final PacketWriter commandSender = PacketWriter.getInstance();

    /**
     * Holds the callbacks and listeners that receive device replies and events. Nothing in this
     * class assigns it, so it must be set before any query, set-listener or enableDeviceBT call,
     * or those calls throw NullPointerException.
     */
    public GlassesCommandDispatcher callbackRegistry;

    /**
     * Only setConnectionStateListener uses this field, and like callbackRegistry it must be
     * assigned from outside before that call.
     */
    public ConnectionStateNotifier connectionStateNotifier;

    /**
     * A single downloader kept for the whole connection, so cancelMediaFileDownload reaches the
     * same instance that downloadMediaFile started.
     */
    public final MediaFileDownloader mediaFileTransfer = new MediaFileDownloader();

    @Override
    public void queryDeviceBTEnabledState(CRPDeviceBTEnabledStateCallback callback) {
        // A false return means the registry did not accept the callback. The request is then
        // dropped without sending anything and without telling the caller.
        if (!callbackRegistry.queryDeviceBTEnabledState(callback)) {
            return;
        }
        byte[] content = DisplayCommands.buildDeviceBTEnabledQuery();
        // Only a failed write is routed to the registry, which reports it to the stored callback.
        // A successful write is ignored because the enabled state itself arrives later as a device
        // reply.
        commandSender.enqueue(content, CommandMessage.Priority.NORMAL, new CRPCommandCallback() {
            @Override
            public void onFailure(int code) {
                callbackRegistry.clearPendingRequest(code);
            }

            @Override
            public void onSuccess() {
                // do nothing
            }
        });
    }

    @Override
    public void enableDeviceBT(CRPCommandCallback callback) {

        // Unlike queryDeviceBTEnabledState, a refused callback is reported to the caller directly
        // with failure code 9 before returning. A null callback is tolerated.
        if (!callbackRegistry.requestEnableDeviceBT(callback)){
            if(callback != null){
                callback.onFailure(9);
            }
            return;
        }
        byte[] content = DisplayCommands.buildEnableDeviceBT();
        // A write failure goes through the registry so the stored callback hears about it once.
        // The actual outcome comes from the device reply, not from this write.
        commandSender.enqueue(content, CommandMessage.Priority.NORMAL, new CRPCommandCallback() {
            @Override
            public void onFailure(int code) {
                callbackRegistry.failEnableRequest(code);
            }

            @Override
            public void onSuccess() {
                // do nothing
            }
        });
    }

    @Override
    public void requestBtConnection(CRPCommandCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void prepareBtPairing(CRPCommandCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void connectWifi() {

        // Reads the credentials currently held by WifiInfoProvider. startWifi and disableWifi both
        // clear that store, so after either of them these values come from whatever has filled it
        // since.
        String ssid = WifiInfoProvider.getInstance().getSsid();
        String password = WifiInfoProvider.getInstance().getPassword();
        // Picks the connection manager for the transport currently recorded and reports the
        // outcome to a new WifiStateCallback, which forwards it to WifiEnabler.
        WifiConnectionManager.forTransport(WifiConnectionManager.getTransport()).connect(AppContext.getContext(), ssid, password, new WifiStateCallback());
    }

    @Override
    public void disableWifi(){

        // Read before anything is torn down so reportAbandon can tell whether Wi-Fi was on when
        // this call began. Reading it later would always give false, because of setAlive(false)
        // below.
        boolean wasEnabled = HeartRateManager.getInstance().alive;

        // Local teardown runs first: stop the enabler, drop stored credentials, disconnect the
        // phone side and mark Wi-Fi off. Only then is the glasses told to disable Wi-Fi, with no
        // write result awaited.
        WifiEnabler.getInstance().cancelTimeout();
        WifiInfoProvider.getInstance().clear();
        WifiConnectionManager.disconnect();
        HeartRateManager.getInstance().setAlive(false);
        sendBytes(DeviceCommands.buildWifiDisable());

        WifiEnabler.getInstance().reportAbandon(wasEnabled, "disableWifi");
    }

    @Override
    public boolean isWifiRadioEnabled() {
        return WifiTransportResolver.isWifiRadioOn();
    }

    @Override
    public void enableWifi(CRPWifiType type, String ssid, String password) {
        // Sends the full enable command, which carries the SSID and password.
        startWifi(type, ssid, password, false);
    }

    @Override
    public void enableWifi(CRPWifiType type){
        // Passes null credentials with onlyEnableCmd set, so startWifi builds the command from the
        // type alone and never uses the nulls.
        startWifi(type, null, null, true);
    }

    @Override
    public void resetWifiTransport() {
        // The recorded transport is reset before WifiEnabler, and the string passed to WifiEnabler
        // names the caller.
        WifiConnectionManager.resetTransport();
        WifiEnabler.getInstance().abandonEnable("resetWifiTransport");
    }

    /**
     * Runs one Wi-Fi enable sequence: take the enable flag, resolve and record the transport,
     * stamp WifiEnabler with the type and generation, then hand off to resyncWifi. This method
     * releases the flag only when a RuntimeException escapes. On the normal path it returns with
     * the flag still taken, and other startWifi calls are ignored while it stays taken.
     */
    public final void startWifi(
        CRPWifiType type,
        String ssid,
        String password,
        boolean onlyEnableCmd) {

        // 开启wifi
        boolean hasEnabled = HeartRateManager.getInstance().start();
        // A false result from HeartRateManager.start means an enable is already in progress. The
        // request is logged here and then dropped by the return below, with no callback or error
        // to the caller.
        if(!hasEnabled){
            BleLog.w("ignore duplicate Wi-Fi enable request");
        }

        if(!hasEnabled){
            return;
        }

        try{
            // Stored credentials are cleared first. On the full-command path the SSID and password
            // travel only inside the command bytes built below.
            WifiInfoProvider.getInstance().clear();
            CRPWifiTransport transport = WifiConnectionManager.resolveTransport();

            // Evaluated before setTransport records the newly resolved value, so it reflects the
            // state from before this call. resyncWifi only logs it.
            boolean transportChanged = WifiConnectionManager.isTransportChanged(transport);

            WifiConnectionManager.setTransport(transport);

            // Read after setTransport so the captured number belongs to this request. resyncWifi
            // compares against it to drop the enable step if the transport changes again before
            // the disable reply arrives.
            int transportGeneration = WifiConnectionManager.getTransportGeneration();

            // When onlyEnableCmd is true, ssid and password are ignored and the type-only command
            // is built.
            byte[] cmd = onlyEnableCmd ? DeviceCommands.buildWifiStart(type) : DeviceCommands.buildWifiConnect(type, ssid, password);

            // Both values are recorded on WifiEnabler before resyncWifi queues anything.
            WifiEnabler.getInstance().setWifiType(type);
            WifiEnabler.getInstance().setTransportGeneration(transportGeneration);
            WifiEnabler.getInstance().startTimeout();

            resyncWifi(type, cmd, transportChanged, transportGeneration);
        }catch (RuntimeException e) {
            WifiConnectionManager.clearPending();
            HeartRateManager.getInstance().release(false);
            throw e;
        }
    }

    /**
     * Queues the disable command at high priority. Only after that write succeeds does it queue
     * the enable command carried in content. transportChanged is used only in the log line.
     */
    public final void resyncWifi(CRPWifiType type,
                            byte[] content,
                            boolean transportChanged,
                            final int transportGeneration) {

        BleLog.d(
            "resync device wifi, transport = " + WifiConnectionManager.getTransport() + ", transportChanged = " + transportChanged);
        // Ensures the enable step is queued at most once, even if the disable command's success
        // callback fires more than once.
        AtomicBoolean controlSent = new AtomicBoolean(false);

        // 先发送关闭wifi指令，成功后再发送开启wifi同步指令
        commandSender.enqueue(
            DeviceCommands.buildWifiDisable(),
            CommandMessage.Priority.HIGH,
            new CRPCommandCallback() {

                @Override
                public void onSuccess() {
                    // A different generation means the transport was changed after this request
                    // started, for example captured as 4 but now 5. The enable command built for
                    // the older transport is then skipped.
                    if (WifiConnectionManager.getTransportGeneration() != transportGeneration) {

                        BleLog.d("wifi resync TransportChanged, ignore. type = " + type);
                        return;
                    }
                    if (!controlSent.compareAndSet(false, true)) {
                        return;
                    }
                    // The enable command is queued with no callback, so a failed write of it is
                    // not reported anywhere.
                    commandSender.enqueue(content, CommandMessage.Priority.HIGH, null);
                }

                @Override
                public void onFailure(int error) {

                }

                });
    }

    /**
     * Shared fire-and-forget path used by most setters and queries. Any device reply is delivered
     * through callbackRegistry, not here.
     */
    public final void sendBytes(byte[] content){
        commandSender.enqueueNormal(content);
    }

    @Override
    public void close() {
        // Wi-Fi is marked off even when no GATT object exists. The reference held by
        // GattConnection is not cleared here.
        HeartRateManager.getInstance().setAlive(false);
        BluetoothGatt gatt = GattConnection.getInstance().getGatt();
        if(gatt != null){
            gatt.close();
        }
    }

    /**
     * BluetoothGatt.connect needs the Bluetooth connect permission on recent Android versions.
     * With the lint check suppressed, the caller must make sure it is granted.
     */
    @SuppressLint("MissingPermission")
    @Override
    public boolean connect() {
        BluetoothGatt gatt = GattConnection.getInstance().getGatt();
        // Returns false when no GATT object has been created yet. Otherwise it returns
        // BluetoothGatt.connect's result, which only says whether a reconnect attempt was started.
        if(gatt == null){
            return false;
        }
        return gatt.connect();
    }

    @Override
    public void sendTestSlave(TestSlave testSlave, CRPCommandCallback callback) {
        byte[] content = TestCommands.buildTestSlave(testSlave);
        commandSender.enqueue(content, CommandMessage.Priority.NORMAL, callback);
    }

    @Override
    public CRPWifiTransport getWifiTransport() {
        // Before any transport is resolved the value is null, and it is reported as UNRESOLVED so
        // callers never receive null.
        CRPWifiTransport transport = WifiConnectionManager.getTransport();
        if (transport == null) {
            return CRPWifiTransport.UNRESOLVED;
        }
        return transport;
    }

    @Override
    public void queryWearCheckState(CRPWearCheckCallback callback) {
        // The callback is stored before the query is sent so that a fast reply already finds it.
        // Every query below keeps the same register-then-send order.
        callbackRegistry.setWearCheckCallback(callback);
        sendBytes(DeviceCommands.buildWearCheckQuery());
    }

    @Override
    public void queryVoiceWakeUpState(CRPVoiceWakeUpCallback callback) {
        callbackRegistry.setVoiceWakeUpCallback(callback);
        sendBytes(DeviceCommands.buildVoiceWakeUpQuery());
    }

    @Override
    public DeviceType getDeviceProtocolType() {
        // The value is fixed and never asked of the device.
        return DeviceType.DEVICE_MY;
    }

    @Override
    public void queryDeviceVolume(CRPDeviceVolumeCallback callback) {
        callbackRegistry.setDeviceVolumeCallback(callback);
        sendBytes(DeviceCommands.buildGetToneVolume());
    }

    @Override
    public void queryCameraOrientationInfo(final CRPCameraOrientationInfoCallback callback) {
        // A null callback returns without sending, since no one would receive the result.
        if (callback == null) {
            return;
        }

        // Set by whichever arrives first, the device reply or the write failure. The other one
        // then returns early, so the caller hears exactly one result.
        final AtomicBoolean resolved = new AtomicBoolean(false);
        // This replaces whatever was in the orientation slot, including a callback set through
        // queryCameraOrientation.
        callbackRegistry.setCameraOrientationCallback(new CRPCameraOrientationCallback() {
            @Override
            public void onCameraOrientation(boolean videoRotate180) {
                if (!resolved.compareAndSet(false, true)) {
                    return;
                }
                // The slot is emptied before reporting, so later orientation replies never reach
                // this one-shot wrapper.
                callbackRegistry.setCameraOrientationCallback(null);
                // Only the rotation flag comes from the device. The other three fields are fixed
                // as false, true and false.
                CRPCameraOrientationInfo info = new CRPCameraOrientationInfo(false, true, false, videoRotate180);
                callback.onCameraOrientationInfo(info);
            }
        });

        commandSender.enqueue(
                DeviceCommands.buildVideoDirectionQuery(),
                CommandMessage.Priority.NORMAL,
                new CRPCommandCallback() {
                    @Override
                    public void onFailure(int code) {
                        if (!resolved.compareAndSet(false, true)) {
                            return;
                        }
                        // On a write failure the wrapper is removed too, so a reply that still
                        // arrives afterwards is not delivered.
                        callbackRegistry.setCameraOrientationCallback(null);
                        callback.onFailure(code);
                    }

                    @Override
                    public void onSuccess() {
                        // wait for device callback
                    }
                });
    }

    @Override
    public void queryCameraOrientation(CRPCameraOrientationCallback callback) {
        // Stores the caller's callback directly, with no one-shot handling and no report of a
        // failed write.
        callbackRegistry.setCameraOrientationCallback(callback);
        sendBytes(DeviceCommands.buildVideoDirectionQuery());
    }

    @Override
    public void sendCameraOrientation(boolean flipped) {
        sendBytes(DeviceCommands.buildVideoDirection(flipped));
    }


    @Override
    public void sendVideoConfig(VideoConfig videoConfig, CRPCommandCallback callback) {
        // Unlike most setters, this one is queued with the caller's callback, so the caller learns
        // whether the config was written.
        commandSender.enqueue(DeviceCommands.buildVideoConfig(videoConfig), CommandMessage.Priority.NORMAL, callback);
    }

    @Override
    public void queryForceTaskShutdown(CRPForceTaskShutdownCallback callback) {
        callbackRegistry.setForceTaskShutdownCallback(callback);
        // Queued with a null callback, so a failed write is never reported. The stored callback
        // only hears from the device reply.
        commandSender.enqueue(DisplayCommands.buildForceTaskShutdownQuery(), CommandMessage.Priority.NORMAL, null);
    }

    @Override
    public void forceTaskShutdown(CRPCommandCallback callback) {
        commandSender.enqueue(DisplayCommands.buildForceTaskShutdown(), CommandMessage.Priority.NORMAL, callback);
    }

    @Override
    public void queryVideoConfig(CRPVideoConfigCallback callback) {
        callbackRegistry.setVideoConfigCallback(callback);
        sendBytes(DeviceCommands.buildVideoConfigQuery());
    }

    @Override
    public void queryAudioState(CRPAudioStateCallback callback) {
        callbackRegistry.setAudioStateCallback(callback);
        sendBytes(AudioCommands.buildAudioRecordQuery());
    }

    @Override
    public void queryTeleprompterState() {
        sendBytes(TeleCommands.buildTeleStateQuery());
    }

    @Override
    public void queryTeleprompterConfig() {
        sendBytes(TeleCommands.buildTeleConfigQuery());
    }

    /**
     * The delete result reaches the stored callback from the device reply, not from the write.
     */
    @Override
    public void deleteTeleprompterFile(TeleDeleteFileInfo fileInfo,CRPTeleDeleteFileInfoCallback callback) {
        callbackRegistry.setTeleDeleteFileInfoCallback(callback);
        sendBytes(TeleCommands.buildTeleDeleteFile(fileInfo));
    }

    @Override
    public void queryDeviceStorageInfoState(CRPDeviceStorageInfoCallback callback) {
        callbackRegistry.setDeviceStorageInfoCallback(callback);
        sendBytes(DeviceCommands.buildStorageInfoQuery());
    }

    @Override
    public void queryNavFunctionConfig(CRPNavFunctionConfigCallback callback) {
        callbackRegistry.setNavFunctionConfigCallback(callback);
        sendBytes(NavCommands.buildNavFunctionConfigQuery());
    }

    @Override
    public void queryFeatureActiveState(){

        // Unlike the other queries, nothing is registered first, and enqueueHighPriority is used
        // instead of sendBytes.
        commandSender.enqueueHighPriority(DeviceCommands.buildRunningStatusQuery());
    }

    @Override
    public void queryScreenConfig(CRPScreenConfigCallback callback) {
        callbackRegistry.setScreenConfigCallback(callback);
        sendBytes(DisplayCommands.buildGetBrightScreen());
    }

    @Override
    public void queryOpticalFunctionInfo(CRPOpticalFunctionInfoCallback callback) {
        callbackRegistry.setOpticalFunctionInfoCallback(callback);
        sendBytes(DeviceCommands.buildOpticalFunctionInfoQuery());
    }

    @Override
    public void queryBTConnectionState(CRPDeviceBTStateCallback callback) {
        callbackRegistry.setDeviceBTStateCallback(callback);
        sendBytes(DeviceCommands.buildBtStateQuery());
    }

    @Override
    public void queryAiButtonMode(CRPAiButtonModeCallback callback) {
        callbackRegistry.setAiButtonModeCallback(callback);
        sendBytes(DeviceCommands.buildGetAiButtonMode());
    }

    @Override
    public void queryAiDialogueConfig(CRPAiDialogueConfigCallback callback) {
        callbackRegistry.setAiDialogueConfigCallback(callback);
        sendBytes(AiCommands.buildAiQuery());
    }

    @Override
    public void queryBattery() {
        // No callback is taken. setBatteryListener is the only battery hook in this class.
        sendBytes(DeviceCommands.buildBatteryQuery());
    }

    @Override
    public void queryNotificationConfig(CRPNotificationConfigCallback callback) {
        callbackRegistry.setNotificationConfigCallback(callback);
        sendBytes(MsgNotifyCommands.buildMsgNotifyQuery());
    }

    @Override
    public void sendUnitConverterCtrl(int unit) {
        sendBytes(DisplayCommands.buildUnitConverter(unit));
    }

    @Override
    public void sendNavFunctionConfig(NavFunctionConfig config) {
        sendBytes(NavCommands.buildNavFunctionConfig(config));
    }

    @Override
    public void sendScreenConfig(BrightScreenInfo screenConfig) {
        sendBytes(DisplayCommands.buildBrightScreen(screenConfig));
    }

    @Override
    public void sendAutomaticShutdownTime(int time) {
        sendBytes(DeviceCommands.buildSetAutoShutdown(time));
    }

    @Override
    public void queryAutomaticShutdownTime(CRPAutomaticShutdownTimeCallback callback) {
        callbackRegistry.setAutomaticShutdownTimeCallback(callback);
        sendBytes(DeviceCommands.buildAutoShutdownQuery());
    }

    @Override
    public void sendAiReplyMode(boolean modeVoice){
        sendBytes(DeviceCommands.buildAiReplyMode(modeVoice));
    }

    @Override
    public void sendAiButtonMode(int mode) {
        sendBytes(DeviceCommands.buildAiButtonMode(mode));
    }

    @Override
    public void sendNotificationConfig(MsgNotifyConfig config) {
        sendBytes(MsgNotifyCommands.buildMsgNotifyConfig(config));
    }

    @Override
    public void sendNotification(MsgNotifyInfo msgNotifyInfo) {
        sendBytes(MsgNotifyCommands.buildMsgNotifyInfo(msgNotifyInfo));
    }

    @Override
    public void sendLanguage(int languageId){
        sendBytes(DisplayCommands.buildSetLanguage(languageId));
    }

    @Override
    public void queryLanguageInfo(CRPLanguageInfoCallback callback) {
        callbackRegistry.setLanguageInfoCallback(callback);
        // The callback is stored in the registry for the reply and also wrapped in
        // LanguageInfoCallbackAdapter, so a failed write reaches it as onUnsupported.
        commandSender.enqueue(
                DisplayCommands.buildGetLanguage(),
                CommandMessage.Priority.NORMAL,
                new LanguageInfoCallbackAdapter(callback));
    }

    @Override
    public void sendNetworkState(NetworkInfo info){
        sendBytes(DisplayCommands.buildNetworkInfo(info));
    }

    @Override
    public void sendArScreenshotCtrl(boolean isOpen) {
        sendBytes(DisplayCommands.buildArScreenshot(isOpen));
    }

    @Override
    public void sendNavEndSummary(NavEndSummary summary) {
        sendBytes(NavCommands.buildNavEndSummary(summary));
    }

    @Override
    public void sendAiDialogue(AiDialogueInfo aiDialogueInfo) {
        sendBytes(AiCommands.buildAiDialogue(aiDialogueInfo));
    }

    @Override
    public void queryDeviceVersion(VersionInfo.VersionType versionType, CRPDeviceVersionCallback callback) {

        // The registry receives the version type along with the callback, and the same type
        // selects which version the command asks for.
        callbackRegistry.setDeviceVersionCallback(versionType, callback);
        sendBytes(DeviceCommands.buildVersionQuery(versionType));
    }

    @Override
    public void queryDeviceId(CRPDeviceIdCallback callback){
        callbackRegistry.setDeviceIdCallback(callback);
        sendBytes(DeviceCommands.buildDeviceIdQuery());
    }

    @Override
    public void sendDeviceVolume(int value) {
        sendBytes(DeviceCommands.buildSetToneVolume(value));
    }

    @Override
    public void setWifiListener(CRPWifiChangeListener listener) {
        WifiEnabler.getInstance().setWifiChangeListener(listener);
    }

    @Override
    public void setWifiErrorListener(CRPWifiErrorListener listener) {
        WifiEnabler.getInstance().setWifiErrorListener(listener);
    }

    @Override
    public void sendLanguage(byte languageId) {
        // Widening to int sign-extends. A byte of 5 sends 5, but a byte of -1 (0xFF) sends -1, not
        // 255.
        sendLanguage((int) languageId);
    }

    @Override
    public void sendTeleprompterState(TelePlayStateInfo info) {
        // A null info is ignored. Otherwise the state is sent first, and then the local audio
        // decoder handles the same active type (Pause or End stop its decoding).
        if(info != null){
            sendBytes(TeleCommands.buildTelePlayState(info));
            TeleprompterAudioDecoder.getInstance().handleActiveType(info.getActive());
        }
    }

    @Override
    public void sendAIDialogueState(FlowStatus.FlowStatusType status){
        sendBytes(FlowCommands.buildFlowStatus(status));
    }

    @Override
    public void exitAIDialogue(){
        sendBytes(FlowCommands.buildAiDialogueExit());
    }

    @Override
    public void startAudio(int value, CRPCommandCallback callback) {
        // Starting audio is queued at high priority with the caller's callback. stopAudio below
        // uses enqueueHighPriority with the value fixed at 0 and reports nothing.
        byte[] content = AudioCommands.buildAudioRecordCtrl(true, value);
        commandSender.enqueue(content, CommandMessage.Priority.HIGH, callback);
    }

    @Override
    public void stopAudio() {
        byte[] content = AudioCommands.buildAudioRecordCtrl(false, 0);
        commandSender.enqueueHighPriority(content);
    }

    @Override
    public void sendErrorCode(AppErrorCode.ErrorCode errorCode) {
        byte[] content = DeviceCommands.buildErrorReport(errorCode);
        sendBytes(content);
    }

    @Override
    public void startVideo(int videoId, CRPCommandCallback callback) {
        // Start is queued with the caller's callback and a video id. stopVideo below needs no id
        // and goes through the fire-and-forget path.
        byte[] content = CameraCommands.buildVideoRecordWithDuration(VideoRecord.VideoAction.StartRecord, videoId);
        commandSender.enqueue(content, CommandMessage.Priority.NORMAL, callback);
    }

    @Override
    public void stopVideo() {
        byte[] content = CameraCommands.buildVideoRecord(VideoRecord.VideoAction.StopRecord);
        sendBytes(content);
    }

    @Override
    public void queryDeviceWearState() {
        sendBytes(DeviceCommands.buildWearStateQuery());
    }

    @Override
    public void stopLive() {
        sendBytes(DisplayCommands.buildLiveStop());
    }

    @Override
    public void reset(CRPCommandCallback callback) {
        // This command and those in restart and shutdown differ only in the power-control code
        // byte. All three are queued at high priority with the caller's callback.
        byte[] content = DeviceCommands.buildRawCommand((byte) 11);
        commandSender.enqueue(content, CommandMessage.Priority.HIGH, callback);
    }

    @Override
    public void restart(CRPCommandCallback callback) {
        byte[] content = DeviceCommands.buildRawCommand((byte) 9);
        commandSender.enqueue(content, CommandMessage.Priority.HIGH, callback);
    }

    @Override
    public void takePhoto(TakePhoto.PhotoMode photoMode) {
        byte[] content = CameraCommands.buildTakePhoto(photoMode);
        sendBytes(content);
    }

    @Override
    public void shutdown(CRPCommandCallback callback) {
        byte[] content = DeviceCommands.buildRawCommand((byte) 10);
        commandSender.enqueue(content, CommandMessage.Priority.HIGH, callback);
    }

    @Override
    public void syncTime() {
        sendBytes(TimeCommands.buildCurrentTime());
    }

    @Override
    public void syncTime(CRPCommandCallback callback) {
        // Builds the same bytes as syncTime(), but queues them so the caller is told whether the
        // write went through.
        byte[] content = TimeCommands.buildCurrentTime();
        commandSender.enqueue(content, CommandMessage.Priority.NORMAL, callback);
    }

    @Override
    public void takePhoto(TakePhoto.PhotoMode photoMode, CRPCommandCallback callback) {
        byte[] content = CameraCommands.buildTakePhoto(photoMode);
        commandSender.enqueue(content, CommandMessage.Priority.NORMAL, callback);
    }

    @Override
    public void sendVideoOrientation(boolean flipped, CRPCommandCallback callback) {
        byte[] content = DeviceCommands.buildVideoDirection(flipped);
        commandSender.enqueue(content, CommandMessage.Priority.NORMAL, callback);
    }

    @Override
    public void sendDeviceName(String name, CRPCommandCallback callback) {
        byte[] content = DeviceCommands.buildSetBleName(name);
        commandSender.enqueue(content, CommandMessage.Priority.NORMAL, callback);
    }

    @Override
    public void startSTALive(StaLiveMode mode, CRPCommandCallback callback) {
        // Start reports its write result. stopSTALive below is fire-and-forget.
        byte[] content = DeviceCommands.buildStaLive(mode);
        commandSender.enqueue(content, CommandMessage.Priority.NORMAL, callback);
    }

    @Override
    public void stopSTALive() {
        sendBytes(DeviceCommands.buildStaLiveStop());
    }

    @Override
    public void sendTeleprompterContent(TelePlayInfo telePlayInfo) {
        sendBytes(TeleCommands.buildTelePlay(telePlayInfo));
    }

    @Override
    public void sendTeleTimestampInfo(TeleTimestampInfo timestampInfo) {
        // A null timestamp is ignored silently, with nothing sent. modifyTeleprompterTitle below
        // treats a null the same way.
        if (timestampInfo != null) {
            sendBytes(TeleCommands.buildTeleTimestamp(timestampInfo));
        }
    }

    @Override
    public void modifyTeleprompterTitle(TeleModifyTitleInfo modifyInfo) {
        if (modifyInfo != null) {
            sendBytes(TeleCommands.buildTeleModifyTitle(modifyInfo));
        }
    }

    @Override
    public void sendAiMemoryReminder(AiMemoryReminderList reminderList) {
        // An invalid list is dropped after validateAiMemoryReminder logs the reason. This overload
        // has no way to report the rejection to its caller.
        if (!validateAiMemoryReminder(reminderList)) {
            return;
        }
        sendBytes(DeviceCommands.buildAiMemoryReminderList(reminderList));
    }

    @Override
    public void sendAiMemoryReminder(AiMemoryReminderList reminderList, CRPCommandCallback callback) {
        if (!validateAiMemoryReminder(reminderList)) {
            // A validation failure is reported as code 12, and nothing is sent.
            if (callback != null) {
                callback.onFailure(12);
            }
            return;
        }
        byte[] content = DeviceCommands.buildAiMemoryReminderList(reminderList);
        commandSender.enqueue(content, CommandMessage.Priority.NORMAL, callback);
    }
    
    /**
     * Accepts a list only when it is non-null, its count is set, the count equals the number of
     * timestamps, and there are at most 30 timestamps. For example: count 3 with 3 timestamps
     * passes, count 3 with 2 timestamps fails the mismatch check, and count 31 with 31 timestamps
     * fails the limit. A count set to 0 with no timestamps passes.
     */
    public static boolean validateAiMemoryReminder(AiMemoryReminderList reminderList) {
        if (reminderList == null) {
            BleLog.e("sendAiMemoryReminder list is null");
            return false;
        }
        if (!reminderList.hasCount()) {
            BleLog.e("sendAiMemoryReminder count is not set");
            return false;
        }
        int timestampsCount = reminderList.getTimestampsCount();
        if (reminderList.getCount() != timestampsCount) {
            BleLog.e("sendAiMemoryReminder count mismatch, count=" + reminderList.getCount()
                    + ", timestampsCount=" + timestampsCount);
            return false;
        }
        if (timestampsCount > 30) {
            BleLog.e("sendAiMemoryReminder too many timestamps, count=" + timestampsCount);
            return false;
        }
        return true;
    }

    @Override
    public void sendAiMemoryReminderReply(AiMemoryReminderReply reminderReply) {
        byte[] content = DeviceCommands.buildAiMemoryReminderReply(reminderReply);
        // A null result from the builder means nothing can be sent, so the reply is dropped
        // silently.
        if (content == null) {
            return;
        }
        sendBytes(content);
    }

    @Override
    public void sendAiMemoryReminderReply(long id, int status, CRPCommandCallback callback) {
        if (callback != null) {
            callback.onFailure(100);
        }
    }

    @Override
    public void sendOWTranslateState(TranslateStatus ow_translateState) {
        sendBytes(TranslateCommands.buildTranslateStatus(ow_translateState));
    }

    @Override
    public void sendOWTranslateContent(TranslateInfo translateInfo) {
        sendBytes(TranslateCommands.buildTranslateInfo(translateInfo));
    }

    @Override
    public void setSTALiveListener(CRPSTALiveChangeListener listener) {
        callbackRegistry.setStaLiveChangeListener(listener);
    }

    @Override
    public void setOWTranslateStateListener(CRPOWTranslateStateCallback listener) {
        callbackRegistry.setTranslateStateCallback(listener);
    }

    @Override
    public void setFeatureActiveStateListener(CRPFeatureStateListener listener) {
        callbackRegistry.setFeatureStateListener(listener);
    }

    @Override
    public void setBatteryListener(CRPBatteryListener listener) {
        callbackRegistry.setBatteryListener(listener);
    }

    @Override
    public void sendNavSessionCtrl(NavSessionCtrl navSessionCtrl) {
        sendBytes(NavCommands.buildNavSession(navSessionCtrl));
    }

    @Override
    public void sendNavRouteOption(NavRouteOptionList navRouteOptionList, CRPNavRouteOptionCallback callback) {
        // The route-option and search-result sends store a callback before sending. The other
        // navigation sends carry none.
        callbackRegistry.setNavRouteOptionCallback(callback);
        sendBytes(NavCommands.buildNavRouteList(navRouteOptionList));
    }

    @Override
    public void sendNavGuidanceInfo(NavGuidanceInfo navGuidanceInfo) {
        sendBytes(NavCommands.buildNavGuidance(navGuidanceInfo));
    }

    @Override
    public void sendNavSearchResult(NavSearchResult navSearchResult, CRPNavSearchResultCallback callback) {
        callbackRegistry.setNavSearchResultCallback(callback);
        sendBytes(NavCommands.buildNavSearchResult(navSearchResult));
    }

    @Override
    public void sendNavAudioFrame(AudioFrame audioFrame) {
        sendBytes(NavCommands.buildNavAudioFrame(audioFrame));
    }

    @Override
    public void setNavSessionCtrlListener(CRPNavSessionCtrlListener listener) {
        callbackRegistry.setNavSessionCtrlListener(listener);
    }

    @Override
    public void setNavAudioFrameListener(CRPNavAudioFrameListener listener) {
        callbackRegistry.setNavAudioFrameListener(listener);
    }

    @Override
    public void startOta(CRPOtaListener listener) {
        // Both startOta overloads and abortOta go to OtaHelper, while the Vision and AllWinner
        // methods go to OtaManager. So abortOta does not stop an OtaManager update, and
        // abortVisionOta does not stop an OtaHelper one.
        // No file is given here, so OtaHelper reports code 17 (file not found).
        OtaHelper.getInstance().start(null, listener);
    }

    @Override
    public void startOta(File file, CRPOtaListener listener) {
        OtaHelper.getInstance().start(file, listener);
    }

    @Override
    public void abortOta() {
        OtaHelper.getInstance().cancel();
    }

    @Override
    public void startVisionOta(File file, CRPOtaListener listener) {
        // The Vision methods forward to the AllWinner ones, so both names reach the same
        // OtaManager singleton.
        startAllWinnerOta(file, listener);
    }

    @Override
    public void resumeVisionOta(CRPOtaListener listener) {
        resumeAllWinnerOta(listener);
    }

    @Override
    public void abortVisionOta() {
        abortAllWinnerOta();
    }

    @Override
    public void startAllWinnerOta(File file, CRPOtaListener listener) {
        OtaManager.getInstance().startUpgrade(file, listener);
    }

    @Override
    public void resumeAllWinnerOta(CRPOtaListener listener) {
        OtaManager.getInstance().setListener(listener);
    }

    @Override
    public void abortAllWinnerOta() {
        OtaManager.getInstance().cancel();
    }

    @Override
    public void pauseTranslation() {
        // Translation audio held locally is cleared before the pause command is sent. Every stop
        // and pause variant does the same, while start does not.
        TranslationAudioManager.getInstance().clear();
        sendBytes(AudioCommands.buildAudioAction(AudioCtrl.AudioAction.AudioDnsStreamPause));
    }

    @Override
    public void setTranslationListener(CRPTranslationListener listener) {
        TranslationAudioManager.getInstance().setListener(listener);
    }

    @Override
    public void stopTranslation() {
        TranslationAudioManager.getInstance().clear();
        sendBytes(AudioCommands.buildAudioAction(AudioCtrl.AudioAction.AudioDnsStreamStop));
    }

    @Override
    public void startTranslation(CRPCommandCallback callback) {
        byte[] content = AudioCommands.buildAudioAction(AudioCtrl.AudioAction.AudioDnsStreamStart);
        // Start leaves TranslationAudioManager untouched and only queues the stream-start command
        // with the caller's callback.
        commandSender.enqueue(content, CommandMessage.Priority.NORMAL, callback);
    }

    @Override
    public void stopTranslation(CRPCommandCallback callback) {
        TranslationAudioManager.getInstance().clear();
        byte[] content = AudioCommands.buildAudioAction(AudioCtrl.AudioAction.AudioDnsStreamStop);
        commandSender.enqueue(content, CommandMessage.Priority.NORMAL, callback);
    }

    @Override
    public void pauseTranslation(CRPCommandCallback callback) {
        TranslationAudioManager.getInstance().clear();
        byte[] content = AudioCommands.buildAudioAction(AudioCtrl.AudioAction.AudioDnsStreamPause);
        commandSender.enqueue(content, CommandMessage.Priority.NORMAL, callback);
    }

    @Override
    public void setConnectionStateListener(CRPBleConnectionStateListener listener) {
        // Throws NullPointerException if connectionStateNotifier has not been assigned.
        connectionStateNotifier.setListener(listener);
    }

    @Override
    public void setAiMemoryReminderTriggerListener(CRPAIMemoryReminderTriggerListener listener) {
        callbackRegistry.setMemoryReminderTriggerListener(listener);
    }

    @Override
    public void setAllWinnerTemperatureChangeListener(CRPAllWinnerTemperatureChangeListener listener) {
        callbackRegistry.setTemperatureChangeListener(listener);
    }

    @Override
    public void sendVoiceWakeUpState(boolean enable) {
        sendBytes(DeviceCommands.buildVoiceWakeUp(enable));
    }

    @Override
    public void sendWearCheckState(boolean enable) {
        sendBytes(DeviceCommands.buildWearCheck(enable));
    }

    @Override
    public void setDeviceRemoveListener(CRPDeviceRemoveListener listener){
        callbackRegistry.setDeviceRemoveListener(listener);
    }

    @Override
    public void sendTeleprompterFile(File file, CRPFileTransListener listener) {
        // Delegates with a null meta. The three-argument overload passes meta through to
        // FileTransferManager.start.
        sendTeleprompterFile(file, null, listener);
    }
    @Override
    public void sendTeleprompterFile(File file, TeleprompterFileTransferMeta meta,
            CRPFileTransListener listener) {
        // FileTransferManager is a shared singleton. Listener and file are set on it before start
        // so the transfer begins with these values, and the three calls must stay in this order.
        FileTransferManager transferManager = FileTransferManager.getInstance();
        transferManager.setListener(listener);
        transferManager.setFile(file ,0);
        transferManager.start(StartTranFile.FileType.Tele, meta);
    }

    @Override
    public void sendUiFile(File uiFile, CRPFileTransListener listener) {
        FileTransferManager transferManager = FileTransferManager.getInstance();
        transferManager.setListener(listener);
        transferManager.setFile(uiFile, 0);
        // UI files follow the same sequence but use the start overload without meta.
        transferManager.start(StartTranFile.FileType.Ui);
    }


    @Override
    public void setTeleprompterListener(CRPTeleprompterListener listener) {
        // The same listener is registered in two places: the callback registry and
        // TeleprompterAudioDecoder.
        callbackRegistry.setTeleprompterListener(listener);
        TeleprompterAudioDecoder.getInstance().setListener(listener);
    }

    @Override
    public void setWearStateChangeListener(CRPWearStateChangeListener listener) {
        callbackRegistry.setWearStateChangeListener(listener);
    }

    @Override
    public void setAiDialogueListener(CRPAiDialogueListener listener) {
        // Unlike most listeners here, this one goes only to DialogueAudioManager, not to
        // callbackRegistry.
        DialogueAudioManager.getInstance().setListener(listener);
    }

    @Override
    public void queryNewMediaFile(){
        sendBytes(DeviceCommands.buildMediaFileCountQuery());
    }

    /**
     * 媒体文件有更新通知，可通过{@link CRPMediaFileChangeListener}获取到哪个媒体文件有更新
     */
    @Override
    public void setMediaFileChangeListener(CRPMediaFileChangeListener listener) {
        callbackRegistry.setMediaFileChangeListener(listener);
    }

    @Override
    public void downloadMediaFile(CRPFileDownloadCallback callback){
        mediaFileTransfer.startDownload(callback);
    }

    @Override
    public void cancelMediaFileDownload() {
        mediaFileTransfer.cancelDownload();
    }

    @Override
    public void downloadLogFile(CRPFileDownloadCallback callback) {
        // A new downloader is created per call and no reference is kept, so unlike media
        // downloads, a log download has no cancel method here.
        ResourceDownloader downloader = new ResourceDownloader();
        downloader.download(callback);
    }

    @Override
    public void checkFirmwareVersion(CRPFirmwareRequestInfo checkInfo, CRPNewFirmwareVersionCallback callback) {
        // A fresh checker is created for each request, and nothing is kept between checks.
        FirmwareVersionChecker checker = new FirmwareVersionChecker();
        checker.check(checkInfo, callback);
    }


    @Override
    public void removeBond(CRPCommandCallback callback) {
        byte[] content = DeviceCommands.buildRemoveBond();
        // Queued at high priority with the caller's callback, like the power-control commands.
        commandSender.enqueue(content, CommandMessage.Priority.HIGH, callback);
    }


}
