/*
 * Receives Bluetooth LE notifications from the glasses, rebuilds "MY"-framed packets from
 * characteristic chunks, and routes each packet to protobuf parsers and then to registered
 * listeners, callbacks or singleton managers. Routing uses header bytes 4 and 5, called model and
 * feature here. onCharacteristicChanged feeds appendPacket, which fills packetBuffer; once a
 * packet is complete, parseCmd strips the 6-byte header and dispatches the payload. Before
 * dispatch it asks MessageSender and CommandState whether the reply is stale or answers the
 * current queued command, and it aborts the sender accordingly. Most receivers are long-lived
 * fields set through setters, while version callbacks, the force-shutdown callback and the device
 * BT request callbacks are one-shot and are cleared when their reply is handled.
 */
package com.dravelio.command;

import android.bluetooth.BluetoothGattCharacteristic;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dravelio.auth.AsrAuthFlow;
import com.dravelio.command2.MessageSender;
import com.dravelio.filetransfer.FileTransferManager;
import com.dravelio.heartbeat.HeartRateManager;
import com.dravelio.license.LicenseManager;
import com.dravelio.media.DialogueAudioManager;
import com.dravelio.media.PhotoFrameReceiver;
import com.dravelio.media.TeleprompterAudioDecoder;
import com.dravelio.media.TranslationAudioManager;
import com.dravelio.ota.OtaManager;
import com.dravelio.wifi.WifiEnabler;
import com.dravelio.wifi.WifiInfoProvider;
import com.dravelio.app.AppContext;
import com.dravelio.util.ByteUtils2;
import com.dravelio.glasses.conn.bean.CRPAudioStateInfo;
import com.dravelio.glasses.conn.bean.CRPMediaFileInfo;
import com.dravelio.glasses.conn.callback.CRPAiButtonModeCallback;
import com.dravelio.glasses.conn.callback.CRPAiDialogueConfigCallback;
import com.dravelio.glasses.conn.callback.CRPAudioStateCallback;
import com.dravelio.glasses.conn.callback.CRPAutomaticShutdownTimeCallback;
import com.dravelio.glasses.conn.callback.CRPCameraOrientationCallback;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceBTEnabledStateCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceBTStateCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceIdCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceStorageInfoCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceVersionCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceVolumeCallback;
import com.dravelio.glasses.conn.callback.CRPForceTaskShutdownCallback;
import com.dravelio.glasses.conn.callback.CRPNavFunctionConfigCallback;
import com.dravelio.glasses.conn.callback.CRPNavRouteOptionCallback;
import com.dravelio.glasses.conn.callback.CRPNavSearchResultCallback;
import com.dravelio.glasses.conn.callback.CRPNotificationConfigCallback;
import com.dravelio.glasses.conn.callback.CRPOWTranslateStateCallback;
import com.dravelio.glasses.conn.callback.CRPOpticalFunctionInfoCallback;
import com.dravelio.glasses.conn.callback.CRPScreenConfigCallback;
import com.dravelio.glasses.conn.callback.CRPTeleDeleteFileInfoCallback;
import com.dravelio.glasses.conn.callback.CRPVideoConfigCallback;
import com.dravelio.glasses.conn.callback.CRPVoiceWakeUpCallback;
import com.dravelio.glasses.conn.callback.CRPWearCheckCallback;
import com.dravelio.glasses.conn.listener.CRPAIMemoryReminderTriggerListener;
import com.dravelio.glasses.conn.listener.CRPAllWinnerTemperatureChangeListener;
import com.dravelio.glasses.conn.listener.CRPBatteryListener;
import com.dravelio.glasses.conn.listener.CRPDeviceRemoveListener;
import com.dravelio.glasses.conn.listener.CRPFeatureStateListener;
import com.dravelio.glasses.conn.listener.CRPLanguageInfoCallback;
import com.dravelio.glasses.conn.listener.CRPMediaFileChangeListener;
import com.dravelio.glasses.conn.listener.CRPNavAudioFrameListener;
import com.dravelio.glasses.conn.listener.CRPNavSessionCtrlListener;
import com.dravelio.glasses.conn.listener.CRPSTALiveChangeListener;
import com.dravelio.glasses.conn.listener.CRPTeleprompterListener;
import com.dravelio.glasses.conn.listener.CRPWearStateChangeListener;
import com.dravelio.glasses.conn.protos.AiButtonMode;
import com.dravelio.glasses.conn.protos.AiDialogueConfig;
import com.dravelio.glasses.conn.protos.AiDialogueIntention;
import com.dravelio.glasses.conn.protos.AiMemoryReminderList;
import com.dravelio.glasses.conn.protos.AudioCtrl;
import com.dravelio.glasses.conn.protos.AudioFrame;
import com.dravelio.glasses.conn.protos.AudioRecordCtrl;
import com.dravelio.glasses.conn.protos.AutomaticShutdownTime;
import com.dravelio.glasses.conn.protos.BatteryInfo;
import com.dravelio.glasses.conn.protos.BrightScreenInfo;
import com.dravelio.glasses.conn.protos.ConfigValue;
import com.dravelio.glasses.conn.protos.DebugMode;
import com.dravelio.glasses.conn.protos.DeviceUuid;
import com.dravelio.glasses.conn.protos.FactoryCtrl;
import com.dravelio.glasses.conn.protos.FileCount;
import com.dravelio.glasses.conn.protos.FileUrlBase;
import com.dravelio.glasses.conn.protos.ImageFrame;
import com.dravelio.glasses.conn.protos.MsgNotifyConfig;
import com.dravelio.glasses.conn.protos.NavFunctionConfig;
import com.dravelio.glasses.conn.protos.NavRouteOptionList;
import com.dravelio.glasses.conn.protos.NavSearchResult;
import com.dravelio.glasses.conn.protos.NavSessionCtrl;
import com.dravelio.glasses.conn.protos.NewBtState;
import com.dravelio.glasses.conn.protos.OTAState;
import com.dravelio.glasses.conn.protos.OpticalFunctionInfo;
import com.dravelio.glasses.conn.protos.ReqTranTeleFile;
import com.dravelio.glasses.conn.protos.RunningStatus;
import com.dravelio.glasses.conn.protos.SetLanguageInfo;
import com.dravelio.glasses.conn.protos.SetToneVolume;
import com.dravelio.glasses.conn.protos.SlaveLicense;
import com.dravelio.glasses.conn.protos.StaLiveState;
import com.dravelio.glasses.conn.protos.StorageInfo;
import com.dravelio.glasses.conn.protos.TeleDeleteFileInfo;
import com.dravelio.glasses.conn.protos.TeleInfo;
import com.dravelio.glasses.conn.protos.TelePlayStateInfo;
import com.dravelio.glasses.conn.protos.TranFileStateInfo;
import com.dravelio.glasses.conn.protos.TranslateStatus;
import com.dravelio.glasses.conn.protos.V81TempInfo;
import com.dravelio.glasses.conn.protos.VersionInfo;
import com.dravelio.glasses.conn.protos.VideoConfig;
import com.dravelio.glasses.conn.protos.VideoDirection;
import com.dravelio.glasses.conn.protos.VoiceWakeUp;
import com.dravelio.glasses.conn.protos.WearCheck;
import com.dravelio.glasses.util.BleLog;

import java.util.EnumMap;

/**
 * One instance holds both the reassembly state and every registered receiver, so all notifications
 * for a connection must reach the same object for chunks to join correctly.
 * onCharacteristicChanged is synchronized on this instance; the setters and the BT request methods
 * are not.
 */
public class GlassesCommandDispatcher extends GattDisconnector {

    /**
     * Reassembly state shared by appendPacket and parseCmd. packetEnded is true between packets.
     * packetLength is the payload length plus the 6-byte header, and receivedLength counts the
     * bytes copied so far. packetBuffer holds the packet being built, or the last complete one,
     * which parseCmd reads directly.
     */
    public boolean packetEnded = true;
    public int packetLength = 0;
    public int receivedLength = 0;
    public byte[] packetBuffer = null;

    /**
     * Receivers below are plain fields assigned by the setters and read by parseCmd. When one is
     * null, its message is either skipped or, for cases that parse before checking, parsed and
     * dropped.
     */
    public CRPMediaFileChangeListener mediaFileChangeListener;
    public CRPBatteryListener batteryListener;
    public CRPFeatureStateListener featureStateListener;
    public CRPAllWinnerTemperatureChangeListener temperatureChangeListener;
    public CRPDeviceRemoveListener deviceRemoveListener;
    public CRPTeleprompterListener teleprompterListener;
    public CRPNavSessionCtrlListener navSessionCtrlListener;
    public CRPNavAudioFrameListener navAudioFrameListener;
    public CRPNavFunctionConfigCallback navFunctionConfigCallback;
    public CRPNavSearchResultCallback navSearchResultCallback;
    public CRPNavRouteOptionCallback navRouteOptionCallback;

    /**
     * Pending one-shot version callbacks, one per VersionType, so a second registration for the
     * same type replaces the first. Every access synchronizes on the map itself, because
     * onDeviceVersion removes entries on the notification thread while setters may add them from
     * elsewhere.
     */
    public final EnumMap<VersionInfo.VersionType, CRPDeviceVersionCallback> versionCallbacks
            = new EnumMap<>(VersionInfo.VersionType.class);

    public CRPVideoConfigCallback videoConfigCallback;
    public CRPDeviceIdCallback deviceIdCallback;
    public CRPVoiceWakeUpCallback voiceWakeUpCallback;
    public CRPAudioStateCallback audioStateCallback;
    public CRPWearCheckCallback wearCheckCallback;
    public CRPAutomaticShutdownTimeCallback automaticShutdownTimeCallback;
    public CRPAiButtonModeCallback aiButtonModeCallback;
    public CRPDeviceVolumeCallback deviceVolumeCallback;
    public CRPCameraOrientationCallback cameraOrientationCallback;
    public CRPAiDialogueConfigCallback aiDialogueConfigCallback;
    public CRPDeviceBTStateCallback deviceBTStateCallback;
    public CRPNotificationConfigCallback notificationConfigCallback;
    public CRPLanguageInfoCallback languageInfoCallback;
    public CRPScreenConfigCallback screenConfigCallback;
    public CRPDeviceStorageInfoCallback deviceStorageInfoCallback;
    public CRPOWTranslateStateCallback translateStateCallback;
    public CRPOpticalFunctionInfoCallback opticalFunctionInfoCallback;
    public CRPWearStateChangeListener wearStateChangeListener;
    /**
     * One-shot receivers for pendingBtRequest modes 1 and 2 respectively. Every path that ends a
     * request clears both fields and resets the mode, so a stale receiver is never reused by a
     * later reply.
     */
    public CRPDeviceBTEnabledStateCallback btEnabledStateCallback;
    public CRPCommandCallback enableBTCommandCallback;
    // pending device BT request: 0 = none, 1 = enabled state query, 2 = enable command
    public int pendingBtRequest = 0;
    public CRPTeleDeleteFileInfoCallback teleDeleteFileInfoCallback;
    public CRPSTALiveChangeListener staLiveChangeListener;
    /**
     * Consumed on first use: parseCmd nulls this field before invoking it, so it must be set again
     * for each expected reply.
     */
    public CRPForceTaskShutdownCallback forceTaskShutdownCallback;
    public CRPAIMemoryReminderTriggerListener memoryReminderTriggerListener;

    /**
     * Entry point for characteristic notifications. Chunks from a UUID containing FE10 are
     * reassembled and dispatched once complete; chunks from a UUID containing 4A02 go straight to
     * AsrAuthFlow. Notifications from any other characteristic are ignored. Being synchronized
     * keeps one chunk's append and parse from interleaving with the next chunk.
     */
    public synchronized void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        // A notification with no value carries nothing to append, and passing it on would fail on
        // value.length in appendPacket.
        if (value == null) {
            return;
        }
        // Upper-casing first makes the substring tests match whatever letter case the UUID string
        // is produced in.
        String uuid = characteristic.getUuid().toString().toUpperCase();
        if (uuid.contains("FE10")) {
            // Dispatch runs only on the chunk that completes a packet; earlier chunks just
            // accumulate in packetBuffer.
            if (appendPacket(value)) {
                parseCmd();
            }
        } else if (uuid.contains("4A02")) {
            // Auth data is handed over per notification as is, without the "MY" reassembly used
            // for FE10.
            AsrAuthFlow.getInstance().distributeData(value);
        }
    }

    /**
     * Collects BLE chunks into one packet. A packet starts with "MY" and its payload
     * length is in bytes 2..3, after a 6-byte header.
     *
     * @return true once the whole packet has been received
     */
    public final boolean appendPacket(byte[] value) {
        // A new packet starts only when the previous one has ended and the chunk begins with 0x4d
        // 0x59 and is long enough to hold the length bytes. While a packet is still open, a chunk
        // that happens to begin with those two bytes is copied as continuation data and does not
        // restart the packet.
        if (packetEnded && value.length >= 4 && value[0] == 0x4d && value[1] == 0x59) {
            // The 6 added bytes cover the header: two marker bytes, two length bytes, then model
            // and feature. Example: a length field of 30 gives packetLength 36 and a 36-byte
            // buffer.
            packetLength = ByteUtils2.bytesToInt(value[3], value[2]) + 6;
            packetBuffer = new byte[packetLength];
            packetEnded = false;
            receivedLength = 0;
        } else if (packetEnded) {
            // A chunk that starts no packet while none is open belongs to nothing; it must not
            // dispatch the previous packet again.
            return false;
        }
        if (receivedLength < packetLength) {
            // Copies at most the bytes still missing, so trailing bytes beyond the declared length
            // are dropped. Example with packetLength 36 and 20-byte chunks: the first chunk copies
            // 20, and the second copies min(20, 16) = 16 and discards its last 4 bytes.
            int count = Math.min(value.length, packetLength - receivedLength);
            System.arraycopy(value, 0, packetBuffer, receivedLength, count);
            receivedLength += count;
        }
        // Reaching the declared length closes the packet, so the next chunk with the "MY" marker
        // can start a fresh buffer.
        if (packetLength <= receivedLength) {
            packetEnded = true;
        }
        BleLog.i("packetEnded: " + packetEnded);
        // Returns false while the packet is incomplete, which makes onCharacteristicChanged skip
        // parseCmd for that chunk.
        return packetEnded;
    }

    /**
     * Decodes the finished packetBuffer. It splits off the header, drops stale replies, aborts the
     * sender when the reply matches CommandState's current command, then branches on model and
     * feature to the right protobuf type and receiver. Every handler returns after its case, and
     * any exception is caught at the end so a bad packet never escapes to the Bluetooth callback.
     */
    public final void parseCmd() {
        byte[] packet = packetBuffer;
        // Anything shorter than the 6-byte header has no model or feature byte to route on.
        if (packet == null || packet.length < 6) {
            return;
        }
        // The payload is everything after byte 5. A header-only packet (length field 0, packet
        // length 6) yields an empty payload, which parses as a message whose fields all hold their
        // defaults.
        byte[] payload = new byte[packet.length - 6];
        if (payload.length > 0) {
            System.arraycopy(packet, 6, payload, 0, payload.length);
        }
        // Java bytes are signed, so a header byte of 0xFF compares equal to -1 in the model checks
        // below.
        byte model = packetBuffer[4];
        byte feature = packetBuffer[5];
        BleLog.i("model: " + model + ", feature: " + feature);
        // Replies that MessageSender reports as stale are dropped before any handler, listener or
        // abort runs.
        if (MessageSender.getInstance().isStaleResponse(model, feature)) {
            return;
        }
        // When the reply belongs to CommandState's current command, the sender is aborted up
        // front. The aborted flag then keeps the catch block from calling abort a second time.
        boolean matched = CommandState.getInstance().confirmCommand(model, feature);
        boolean aborted = false;
        if (matched) {
            MessageSender.getInstance().abort();
            aborted = true;
        }
        try {
            // Handlers for model -1, the 0xFF header byte. Feature 0 drives CommandState,
            // feature 5 answers the force-shutdown callback, and feature 6 answers the device BT
            // request.
            if (model == -1) {
                switch (feature) {
                    case 0: {
                        // Asked before parseResponse runs, so the decision reflects the queue
                        // state as it was when this reply arrived.
                        boolean completeQueue = CommandState.getInstance().isCurrentTypeCommand();
                        BleLog.i("ASR_AUTH_FLOW cmd result received: currentType=" + CommandState.getInstance().currentTypeName()
                                + ", completeQueue=" + completeQueue + ", payloadLen=" + (payload != null ? payload.length : 0)
                                + ", raw=" + ByteUtils2.toHexString(packetBuffer));
                        // An intermediate result is only passed to the queue; no completion task
                        // runs and the flow returns early.
                        if (!completeQueue) {
                            BleLog.i("ASR_AUTH_FLOW cmd result ignored for queue completion");
                            CommandState.getInstance().parseResponse(payload);
                            return;
                        }
                        // a failure from here on is only logged, the sender is not aborted
                        aborted = true;
                        // Running QueueCompleteTask in finally means completion happens even if
                        // parseResponse throws. The exception still reaches the outer catch,
                        // where the aborted flag set above keeps it from aborting the sender.
                        Runnable completeTask = new QueueCompleteTask();
                        try {
                            CommandState.getInstance().parseResponse(payload);
                        } finally {
                            completeTask.run();
                        }
                        return;
                    }
                    case 5: {
                        // The field is cleared before the call, so a callback that registers a new
                        // one is not wiped afterwards. A null or empty payload reports 0 instead
                        // of being parsed.
                        CRPForceTaskShutdownCallback callback = forceTaskShutdownCallback;
                        forceTaskShutdownCallback = null;
                        if (callback != null) {
                            callback.onForceTaskShutdown(ByteUtils2.isEmpty(payload) ? 0 : DebugMode.parseFrom(payload).getValue());
                        }
                        return;
                    }
                    case 6:
                        // The BT reply is handled in its own method, which catches its own parse
                        // errors and resets pendingBtRequest itself.
                        handleDeviceBTEnabledState(payload);
                        return;
                    default:
                        return;
                }
            }
            // Handlers for model 6. Cases that check a receiver first parse only when one is
            // registered. Cases 1, 4 and 9 always parse, because their data also goes to a
            // singleton manager.
            if (model == 6) {
                switch (feature) {
                    case 0:
                        if (this.teleprompterListener != null) {
                            TeleInfo teleInfo = TeleInfo.parseFrom(payload);
                            this.teleprompterListener.onTeleprompterConfig(teleInfo);
                        }
                        return;
                    case 1: {
                        // TeleprompterAudioDecoder learns the active type before the listener is
                        // notified, and regardless of whether a listener exists.
                        TelePlayStateInfo playInfo = TelePlayStateInfo.parseFrom(payload);
                        TeleprompterAudioDecoder.getInstance().handleActiveType(playInfo.getActive());
                        CRPTeleprompterListener listener = this.teleprompterListener;
                        if (listener != null) {
                            listener.onTeleprompterState(playInfo);
                        }
                        return;
                    }
                    case 4: {
                        // Audio frames always go to the decoder; no listener is involved for this
                        // feature.
                        AudioFrame audioFrame = AudioFrame.parseFrom(payload);
                        TeleprompterAudioDecoder.getInstance().handleAudioFrame(audioFrame);
                        return;
                    }
                    case 5:
                        if (this.teleDeleteFileInfoCallback != null) {
                            TeleDeleteFileInfo teleDeleteFileInfo = TeleDeleteFileInfo.parseFrom(payload);
                            this.teleDeleteFileInfoCallback.onTeleDeleteFileInfoState(teleDeleteFileInfo);
                        }
                        return;
                    case 7:
                        if (this.aiDialogueConfigCallback != null) {
                            AiDialogueConfig dialogueConfig = AiDialogueConfig.parseFrom(payload);
                            this.aiDialogueConfigCallback.onAiDialogueConfig(dialogueConfig);
                        }
                        return;
                    case 9: {
                        // Dialogue intentions are routed only to DialogueAudioManager, not to any
                        // field receiver.
                        AiDialogueIntention dialogueIntent = AiDialogueIntention.parseFrom(payload);
                        DialogueAudioManager.getInstance().dispatchIntention(dialogueIntent);
                        return;
                    }
                    case 11:
                        if (this.notificationConfigCallback != null) {
                            MsgNotifyConfig notifyConfig = MsgNotifyConfig.parseFrom(payload);
                            this.notificationConfigCallback.onNotificationConfig(notifyConfig);
                        }
                        return;
                    case 15:
                        if (this.translateStateCallback != null) {
                            TranslateStatus translateStatus = TranslateStatus.parseFrom(payload);
                            this.translateStateCallback.onTranslateStateChange(translateStatus);
                        }
                        return;
                    case 19:
                        if (this.screenConfigCallback != null) {
                            BrightScreenInfo brightScreenInfo = BrightScreenInfo.parseFrom(payload);
                            this.screenConfigCallback.onScreenConfig(brightScreenInfo);
                        }
                        return;
                    case 24:
                        if (this.navSessionCtrlListener != null) {
                            NavSessionCtrl navSessionCtrl = NavSessionCtrl.parseFrom(payload);
                            this.navSessionCtrlListener.onNavSessionCtrl(navSessionCtrl);
                        }
                        return;
                    case 25: {
                        // Reading the field into a local once makes the null check and the call
                        // use the same callback, even if a setter runs in between.
                        CRPNavSearchResultCallback callback = this.navSearchResultCallback;
                        if (callback != null) {
                            callback.onNavSearchResult(NavSearchResult.parseFrom(payload));
                        }
                        return;
                    }
                    case 26: {
                        CRPNavRouteOptionCallback callback = this.navRouteOptionCallback;
                        if (callback != null) {
                            callback.onNavRouteOption(NavRouteOptionList.parseFrom(payload));
                        }
                        return;
                    }
                    case 29:
                        if (this.navAudioFrameListener != null) {
                            AudioFrame audioFrame = AudioFrame.parseFrom(payload);
                            this.navAudioFrameListener.onNavAudioFrame(audioFrame);
                        }
                        return;
                    case 30:
                        if (this.navFunctionConfigCallback != null) {
                            NavFunctionConfig configValue = NavFunctionConfig.parseFrom(payload);
                            this.navFunctionConfigCallback.onNavFunctionConfig(configValue);
                        }
                        return;
                    default:
                        return;
                }
            }
            // Model 8 carries file-transfer traffic. Feature 1 asks for the next chunk and
            // features 3 and 4 report transfer state; any other feature is ignored without
            // parsing.
            if (model == 8) {
                if (feature == 1) {
                    ReqTranTeleFile reqTran = ReqTranTeleFile.parseFrom(payload);
                    FileTransferManager.getInstance().sendChunk(reqTran);
                } else if (feature == 3 || feature == 4) {
                    TranFileStateInfo fileStateInfo = TranFileStateInfo.parseFrom(payload);
                    FileTransferManager.getInstance().onStateChanged(fileStateInfo);
                }
                return;
            }
            // Handlers for model 1. Malformed payloads for features that parse unconditionally,
            // such as 11 and 23, reach the catch block and abort the sender even when no receiver
            // is registered.
            if (model == 1) {
                switch (feature) {
                    case 0:
                        // onDeviceVersion declares InvalidProtocolBufferException, so a bad
                        // version payload is logged and aborts the sender through the catch block
                        // below.
                        onDeviceVersion(payload);
                        return;
                    case 1:
                        if (this.batteryListener != null) {
                            BatteryInfo batteryInfo = BatteryInfo.parseFrom(payload);
                            this.batteryListener.onBatteryChange(batteryInfo);
                        }
                        return;
                    case 4:
                        if (this.mediaFileChangeListener != null) {
                            FileCount fileCount = FileCount.parseFrom(payload);
                            // The parsed FileCount is wrapped in a CRPMediaFileInfo before the
                            // listener sees it.
                            this.mediaFileChangeListener.onNewMediaFileChanged(new CRPMediaFileInfo(fileCount));
                        }
                        return;
                    case 5:
                        BleLog.i("ASR_AUTH_FLOW device request auth: model=" + model + ", feature=" + feature
                                + ", payloadLen=" + (payload != null ? payload.length : 0) + ", raw=" + ByteUtils2.toHexString(packetBuffer));
                        // The payload is only logged here; AsrAuthFlow starts authentication
                        // without receiving it.
                        AsrAuthFlow.getInstance().startAuth();
                        return;
                    case 7:
                        if (this.deviceIdCallback != null) {
                            byte[] deviceIdData = DeviceUuid.parseFrom(payload).getData().toByteArray();
                            // The raw uuid bytes from the protobuf are turned into a string by
                            // ByteUtils2.toIdString before reaching the callback.
                            this.deviceIdCallback.onDeviceId(ByteUtils2.toIdString(deviceIdData));
                        }
                        return;
                    case 9:
                        if (this.featureStateListener != null) {
                            RunningStatus status = RunningStatus.parseFrom(payload);
                            this.featureStateListener.onFeatureStateChanged(status);
                        }
                        return;
                    case 10:
                        // This feature is a bare trigger; HeartRateManager gets no payload.
                        HeartRateManager.getInstance().healthCheck();
                        return;
                    case 11: {
                        OpticalFunctionInfo opticalFunctionInfo = OpticalFunctionInfo.parseFrom(payload);
                        CRPOpticalFunctionInfoCallback callback = this.opticalFunctionInfoCallback;
                        if (callback != null) {
                            callback.onOpticalFunctionInfoState(opticalFunctionInfo);
                        }
                        return;
                    }
                    case 23: {
                        V81TempInfo v81TempInfo = V81TempInfo.parseFrom(payload);
                        CRPAllWinnerTemperatureChangeListener listener = this.temperatureChangeListener;
                        if (listener != null) {
                            listener.onTemperatureChange(v81TempInfo.getTemp());
                        }
                        return;
                    }
                    default:
                        return;
                }
            }
            // Handlers for model 2, mostly device settings and states reported as protobuf
            // messages.
            if (model == 2) {
                switch (feature) {
                    case 2:
                        if (this.audioStateCallback != null) {
                            AudioRecordCtrl audioCtrl = AudioRecordCtrl.parseFrom(payload);
                            // Any control type other than TypeStart is reported as not started,
                            // together with the message's total time.
                            boolean started = audioCtrl.getType() == AudioRecordCtrl.CtrlType.TypeStart;
                            int totalTime = audioCtrl.getTotalTime();
                            this.audioStateCallback.onAudioState(new CRPAudioStateInfo(started, totalTime));
                        }
                        return;
                    case 4:
                        if (this.languageInfoCallback != null) {
                            SetLanguageInfo languageInfo = SetLanguageInfo.parseFrom(payload);
                            this.languageInfoCallback.onLanguageChange(languageInfo);
                        }
                        return;
                    case 12: {
                        CRPVideoConfigCallback callback = this.videoConfigCallback;
                        if (callback != null) {
                            callback.onVideoConfig(VideoConfig.parseFrom(payload));
                        }
                        return;
                    }
                    case 16: {
                        CRPDeviceRemoveListener listener = this.deviceRemoveListener;
                        if (listener != null) {
                            // Device removal carries no payload, so nothing is parsed for this
                            // feature.
                            listener.onDeviceRemove();
                        }
                        return;
                    }
                    case 17: {
                        VoiceWakeUp voiceWakeUp = VoiceWakeUp.parseFrom(payload);
                        if (this.voiceWakeUpCallback != null && voiceWakeUp != null) {
                            // Only TypeOn maps to true; every other VoiceWakeUp type is reported
                            // as false.
                            this.voiceWakeUpCallback.onVoiceWakeUpState(voiceWakeUp.getType() == VoiceWakeUp.CtrlType.TypeOn);
                        }
                        return;
                    }
                    case 19:
                        if (this.wearCheckCallback != null) {
                            WearCheck check = WearCheck.parseFrom(payload);
                            this.wearCheckCallback.onWearCheckState(check.getType() == WearCheck.CheckType.TypeOn);
                        }
                        return;
                    case 20: {
                        FactoryCtrl factoryCtrl = FactoryCtrl.parseFrom(payload);
                        CRPWearStateChangeListener listener = this.wearStateChangeListener;
                        if (listener != null) {
                            // The wear state is true only for FactoryCtrl TypeStart; every other
                            // type reports not worn.
                            listener.onWearStateChange(factoryCtrl.getType() == FactoryCtrl.CtrlType.TypeStart);
                        }
                        return;
                    }
                    case 21: {
                        SetToneVolume toneVolume = SetToneVolume.parseFrom(payload);
                        CRPDeviceVolumeCallback callback = this.deviceVolumeCallback;
                        if (callback != null) {
                            callback.onDeviceVolume(toneVolume.getVolume());
                        }
                        return;
                    }
                    case 22: {
                        VideoDirection videoDirection = VideoDirection.parseFrom(payload);
                        CRPCameraOrientationCallback callback = this.cameraOrientationCallback;
                        if (callback != null) {
                            // Only the Vertical video type reports true; any other direction
                            // reports false.
                            callback.onCameraOrientation(videoDirection.getType() == VideoDirection.VideoType.Vertical);
                        }
                        return;
                    }
                    case 26: {
                        NewBtState newBtState = NewBtState.parseFrom(payload);
                        CRPDeviceBTStateCallback callback = this.deviceBTStateCallback;
                        if (callback != null) {
                            callback.onDeviceBTState(newBtState);
                        }
                        return;
                    }
                    case 27: {
                        StorageInfo storageInfo = StorageInfo.parseFrom(payload);
                        CRPDeviceStorageInfoCallback callback = this.deviceStorageInfoCallback;
                        if (callback != null) {
                            callback.onDeviceStorageInfoState(storageInfo);
                        }
                        return;
                    }
                    case 30: {
                        StaLiveState liveState = StaLiveState.parseFrom(payload);
                        CRPSTALiveChangeListener listener = this.staLiveChangeListener;
                        if (listener != null) {
                            listener.onLiveStateChanged(liveState);
                        }
                        return;
                    }
                    case 31: {
                        SlaveLicense slaveLicense = SlaveLicense.parseFrom(payload);
                        // Slave licenses always go to LicenseManager; there is no per-listener
                        // gate.
                        LicenseManager.getInstance().handleSlaveLicense(slaveLicense);
                        return;
                    }
                    case 33:
                        // The memory reminder handler catches its own errors, so a bad payload
                        // here is logged but never aborts the sender.
                        handleMemoryReminderTrigger(payload);
                        return;
                    case 34:
                        if (this.automaticShutdownTimeCallback != null) {
                            AutomaticShutdownTime autoShutDown = AutomaticShutdownTime.parseFrom(payload);
                            // Only the minutes field of AutomaticShutdownTime reaches the
                            // callback.
                            this.automaticShutdownTimeCallback.onAutomaticShutdownTime(autoShutDown.getMinutes());
                        }
                        return;
                    case 35:
                        // This value is parsed and written to the log only; no receiver is
                        // notified.
                        BleLog.i("ai voice wake up type: " + ConfigValue.parseFrom(payload).getValue());
                        return;
                    case 38:
                        if (this.aiButtonModeCallback != null) {
                            AiButtonMode mode = AiButtonMode.parseFrom(payload);
                            this.aiButtonModeCallback.onAiButtonMode(mode.getMode());
                        }
                        return;
                    default:
                        return;
                }
            }
            // Model 3 streams media: audio control and frames go to DialogueAudioManager, image
            // frames and the finish signal go to PhotoFrameReceiver, and feature 6 audio goes to
            // TranslationAudioManager. There are no listener checks, so every payload for these
            // features is parsed.
            if (model == 3) {
                switch (feature) {
                    case 0: {
                        AudioCtrl audioCtrl = AudioCtrl.parseFrom(payload);
                        DialogueAudioManager.getInstance().handleAudioCtrl(audioCtrl);
                        return;
                    }
                    case 1: {
                        AudioFrame audio = AudioFrame.parseFrom(payload);
                        DialogueAudioManager.getInstance().handleAudioFrame(audio);
                        return;
                    }
                    case 2: {
                        ImageFrame photo = ImageFrame.parseFrom(payload);
                        PhotoFrameReceiver.getInstance().handleImageFrame(photo);
                        return;
                    }
                    case 3:
                        // The end-of-photo signal carries no payload; PhotoFrameReceiver assembles
                        // the image from the frames it has already received.
                        PhotoFrameReceiver.getInstance().finishPhoto();
                        return;
                    case 6: {
                        AudioFrame audio = AudioFrame.parseFrom(payload);
                        TranslationAudioManager.getInstance().handleAudioFrame(audio);
                        return;
                    }
                    default:
                        return;
                }
            }
            // Model 4: feature 4 sets the Wi-Fi base URL, feature 6 reports state 0 to WifiEnabler
            // and ignores any payload, and feature 7 forwards OTA state.
            if (model == 4) {
                if (feature == 4) {
                    FileUrlBase fileBaseUrl = FileUrlBase.parseFrom(payload);
                    WifiInfoProvider.getInstance().setBaseUrl(fileBaseUrl.getUrlBase());
                    WifiEnabler.getInstance().notifyLiveUrl(fileBaseUrl.getUrlBase());
                } else if (feature == 6) {
                    WifiEnabler.getInstance().handleWifiState(0);
                } else if (feature == 7) {
                    OTAState state = OTAState.parseFrom(payload);
                    OtaManager.getInstance().onOtaStateChanged(state);
                }
            }
        } catch (Exception e) {
            // Catches parse failures as well as exceptions thrown by any listener or manager
            // called above. It logs the whole packet in hex with the message, and dispatch simply
            // ends for this packet.
            BleLog.e("parseCmd error: " + ByteUtils2.toHexString(packetBuffer));
            BleLog.e("parseCmd error: " + e.getMessage());
            // Abort happens at most once per packet: skipped when the pre-dispatch match already
            // aborted, or when the queue-completion path marked it as aborted.
            if (!aborted) {
                MessageSender.getInstance().abort();
            }
        }
    }

    /**
     * Parses an AI memory reminder list, logs its counts and whether a listener exists, then
     * forwards it. All exceptions, including ones thrown by the listener, are caught and logged
     * here instead of reaching parseCmd's catch.
     */
    public final void handleMemoryReminderTrigger(byte[] data) {
        try {
            AiMemoryReminderList triggerList = AiMemoryReminderList.parseFrom(data);
            CRPAIMemoryReminderTriggerListener listener = memoryReminderTriggerListener;
            BleLog.i("AI memory reminder trigger: count=" + triggerList.getCount()
                    + ", timestampsCount=" + triggerList.getTimestampsCount()
                    + ", listener=" + (listener != null));
            if (listener != null) {
                listener.onAiMemoryReminderTrigger(triggerList);
            }
        } catch (Exception e) {
            // A null payload is logged as the text "null" rather than being passed to the hex
            // formatter.
            String raw = data == null ? "null" : ByteUtils2.toHexString(data);
            BleLog.e("AI memory reminder trigger parse error: " + e.getMessage() + ", data=" + raw);
        }
    }

    /**
     * Decodes one VersionInfo, records it globally, passes it to LicenseManager, then fires and
     * removes the one-shot callback registered for its type. A parse failure throws to parseCmd,
     * which logs it and aborts the sender.
     */
    public final void onDeviceVersion(byte[] data) throws InvalidProtocolBufferException {
        VersionInfo info = VersionInfo.parseFrom(data);
        BleLog.i("versionInfo: " + info.getVer());
        // Only firmware and git-hash versions are stored in AppContext; other types still reach
        // LicenseManager and any registered callback.
        if (info.getType() == VersionInfo.VersionType.VerFirmware) {
            AppContext.setVersion(info.getVer());
        } else if (info.getType() == VersionInfo.VersionType.VerGithash) {
            AppContext.setGitHash(info.getVer());
        }
        LicenseManager.getInstance().handleVersionInfo(info);
        VersionInfo.VersionType versionType = info.getType();
        CRPDeviceVersionCallback versionCallback;
        // The callback is removed under the map lock but invoked after the lock is released, so a
        // slow callback does not hold up setters on other threads. Removal makes each registration
        // fire at most once.
        synchronized (versionCallbacks) {
            versionCallback = versionCallbacks.remove(versionType);
        }
        if (versionCallback != null) {
            versionCallback.onDeviceVersion(info);
        }
    }

    /**
     * Registers or, with a null callback, cancels the pending callback for one version type. A
     * null type is ignored because EnumMap does not accept null keys.
     */
    public void setDeviceVersionCallback(VersionInfo.VersionType versionType, CRPDeviceVersionCallback callback) {
        if (versionType == null) {
            return;
        }
        synchronized (versionCallbacks) {
            if (callback == null) {
                versionCallbacks.remove(versionType);
            } else {
                versionCallbacks.put(versionType, callback);
            }
        }
    }

    /**
     * Drops every pending version callback without invoking any of them.
     */
    public void clearVersionCallbacks() {
        synchronized (versionCallbacks) {
            versionCallbacks.clear();
        }
    }

    /**
     * Setters like this one are plain assignments. Passing null unregisters the receiver, after
     * which its message is skipped or parsed and dropped by parseCmd.
     */
    public void setMediaFileChangeListener(CRPMediaFileChangeListener listener) {
        this.mediaFileChangeListener = listener;
    }

    public void setBatteryListener(CRPBatteryListener listener) {
        this.batteryListener = listener;
    }

    public void setVideoConfigCallback(CRPVideoConfigCallback callback) {
        this.videoConfigCallback = callback;
    }

    public void setDeviceIdCallback(CRPDeviceIdCallback callback) {
        this.deviceIdCallback = callback;
    }

    public void setFeatureStateListener(CRPFeatureStateListener listener) {
        this.featureStateListener = listener;
    }

    public void setVoiceWakeUpCallback(CRPVoiceWakeUpCallback callback) {
        this.voiceWakeUpCallback = callback;
    }

    public void setAudioStateCallback(CRPAudioStateCallback callback) {
        this.audioStateCallback = callback;
    }

    public void setWearCheckCallback(CRPWearCheckCallback callback) {
        this.wearCheckCallback = callback;
    }

    public void setAutomaticShutdownTimeCallback(CRPAutomaticShutdownTimeCallback callback) {
        this.automaticShutdownTimeCallback = callback;
    }

    public void setAiButtonModeCallback(CRPAiButtonModeCallback callback) {
        this.aiButtonModeCallback = callback;
    }

    public void setDeviceVolumeCallback(CRPDeviceVolumeCallback callback) {
        this.deviceVolumeCallback = callback;
    }

    public void setCameraOrientationCallback(CRPCameraOrientationCallback callback) {
        this.cameraOrientationCallback = callback;
    }

    public void setAiDialogueConfigCallback(CRPAiDialogueConfigCallback callback) {
        this.aiDialogueConfigCallback = callback;
    }

    public void setTemperatureChangeListener(CRPAllWinnerTemperatureChangeListener listener) {
        this.temperatureChangeListener = listener;
    }

    public void setDeviceBTStateCallback(CRPDeviceBTStateCallback callback) {
        this.deviceBTStateCallback = callback;
    }

    public void setDeviceRemoveListener(CRPDeviceRemoveListener listener) {
        this.deviceRemoveListener = listener;
    }

    public void setTeleprompterListener(CRPTeleprompterListener listener) {
        this.teleprompterListener = listener;
    }

    public void setTranslateStateCallback(CRPOWTranslateStateCallback callback) {
        this.translateStateCallback = callback;
    }

    public void setNotificationConfigCallback(CRPNotificationConfigCallback callback) {
        this.notificationConfigCallback = callback;
    }

    public void setLanguageInfoCallback(CRPLanguageInfoCallback callback) {
        this.languageInfoCallback = callback;
    }

    public void setScreenConfigCallback(CRPScreenConfigCallback callback) {
        this.screenConfigCallback = callback;
    }

    public void setDeviceStorageInfoCallback(CRPDeviceStorageInfoCallback callback) {
        this.deviceStorageInfoCallback = callback;
    }

    public void setOpticalFunctionInfoCallback(CRPOpticalFunctionInfoCallback callback) {
        this.opticalFunctionInfoCallback = callback;
    }

    public void setWearStateChangeListener(CRPWearStateChangeListener listener) {
        this.wearStateChangeListener = listener;
    }

    /**
     * Registers the callback for the device's BT enabled-state reply and sets mode 1. It returns
     * false and keeps the existing request when one is already pending, so at most one BT request
     * is outstanding. The reply is consumed by handleDeviceBTEnabledState.
     */
    public boolean queryDeviceBTEnabledState(CRPDeviceBTEnabledStateCallback callback) {
        if (pendingBtRequest != 0) {
            BleLog.w("query device BT enabled state ignored, previous request is pending");
            return false;
        }
        btEnabledStateCallback = callback;
        pendingBtRequest = 1;
        return true;
    }

    /**
     * Same one-at-a-time rule as the query, but sets mode 2. The reply is then reported through
     * onSuccess or onFailure.
     */
    public boolean requestEnableDeviceBT(CRPCommandCallback callback) {
        if (pendingBtRequest != 0) {
            BleLog.w("enable device BT ignored, previous request is pending");
            return false;
        }
        enableBTCommandCallback = callback;
        pendingBtRequest = 2;
        return true;
    }

    /**
     * Ends any pending BT request. In mode 2 the enable callback is told onFailure(reason); in
     * mode 1 the query callback is dropped without being called. State is reset before the
     * callback runs, so the callback may start a new request.
     */
    public void clearPendingRequest(int reason) {
        if (pendingBtRequest != 2) {
            btEnabledStateCallback = null;
            enableBTCommandCallback = null;
            pendingBtRequest = 0;
            return;
        }
        CRPCommandCallback callback = enableBTCommandCallback;
        btEnabledStateCallback = null;
        enableBTCommandCallback = null;
        pendingBtRequest = 0;
        if (callback != null) {
            callback.onFailure(reason);
        }
    }

    /**
     * Like clearPendingRequest but acts only on a pending enable request. In mode 0 or 1 it leaves
     * the state untouched.
     */
    public void failEnableRequest(int reason) {
        if (pendingBtRequest != 2) {
            return;
        }
        CRPCommandCallback callback = enableBTCommandCallback;
        btEnabledStateCallback = null;
        enableBTCommandCallback = null;
        pendingBtRequest = 0;
        if (callback != null) {
            callback.onFailure(reason);
        }
    }

    /**
     * Completes the pending BT request from a DebugMode reply, where value 1 means enabled or
     * success. Mode 1 reports a boolean, mode 2 reports success or failure, and mode 0 only logs.
     * The state is always reset before the callback runs.
     */
    public final void handleDeviceBTEnabledState(byte[] data) {
        int value;
        try {
            value = DebugMode.parseFrom(data).getValue();
        } catch (InvalidProtocolBufferException e) {
            BleLog.e("parse device BT enabled state error: " + e.getMessage());
            // A malformed reply ends the pending request with reason -2; only an enable request's
            // callback learns of it.
            clearPendingRequest(-2);
            return;
        }
        int mode = pendingBtRequest;
        if (mode == 1) {
            CRPDeviceBTEnabledStateCallback callback = btEnabledStateCallback;
            btEnabledStateCallback = null;
            enableBTCommandCallback = null;
            // Resetting before invoking leaves pendingBtRequest at 0, so the callback can
            // immediately call queryDeviceBTEnabledState or requestEnableDeviceBT again.
            pendingBtRequest = 0;
            if (callback != null) {
                boolean enabled = value == 1;
                BleLog.i("device BT enabled state: " + enabled + ", value=" + value);
                callback.onDeviceBTEnabledState(enabled);
            }
            return;
        }
        if (mode == 2) {
            CRPCommandCallback callback = enableBTCommandCallback;
            btEnabledStateCallback = null;
            enableBTCommandCallback = null;
            pendingBtRequest = 0;
            if (callback != null) {
                BleLog.i("enable device BT response value=" + value);
                // Any value other than 1 is passed through as the failure reason. For example, a
                // reply of 0 in mode 2 calls onFailure(0).
                if (value == 1) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(value);
                }
            }
            return;
        }
        // With no request pending, the reply is logged and discarded; no callback is involved.
        BleLog.i("device BT enabled state response ignored, callback is null, value=" + value);
    }

    /**
     * Read by parseCmd for model 6 feature 5, which parses the payload only while this callback is
     * set.
     */
    public void setTeleDeleteFileInfoCallback(CRPTeleDeleteFileInfoCallback callback) {
        this.teleDeleteFileInfoCallback = callback;
    }

    public void setStaLiveChangeListener(CRPSTALiveChangeListener listener) {
        this.staLiveChangeListener = listener;
    }

    public void setNavSessionCtrlListener(CRPNavSessionCtrlListener listener) {
        this.navSessionCtrlListener = listener;
    }

    public void setNavAudioFrameListener(CRPNavAudioFrameListener listener) {
        this.navAudioFrameListener = listener;
    }

    public void setNavFunctionConfigCallback(CRPNavFunctionConfigCallback callback) {
        this.navFunctionConfigCallback = callback;
    }

    public void setNavSearchResultCallback(CRPNavSearchResultCallback callback) {
        this.navSearchResultCallback = callback;
    }

    public void setNavRouteOptionCallback(CRPNavRouteOptionCallback callback) {
        this.navRouteOptionCallback = callback;
    }

    /**
     * parseCmd clears this field after one reply, so it needs to be set again before each request
     * that expects a force-shutdown answer.
     */
    public void setForceTaskShutdownCallback(CRPForceTaskShutdownCallback callback) {
        this.forceTaskShutdownCallback = callback;
    }

    /**
     * Read once per trigger in handleMemoryReminderTrigger. A null listener still lets the payload
     * be parsed and logged.
     */
    public void setMemoryReminderTriggerListener(CRPAIMemoryReminderTriggerListener listener) {
        this.memoryReminderTriggerListener = listener;
    }
}
