/*
 * Routes Flutter method-channel calls for the glasses to the CRPBleConnection that
 * DeviceConnectHelper provides. The calls cover photo, video, audio, OTA, version queries, Wi-Fi,
 * translation, Opus decoding and media download. Every call first refreshes the bleConnection
 * field and answers getConnectedDevices without further checks. All other calls need Bluetooth on
 * and a non-null connection before the switch runs. Most cases check their arguments, send one
 * command and reply at once, while callback-based cases reply from inside the SDK callback. The
 * media download path gathers the file list from several callbacks, copies the files into the
 * caller's directory, turns .opus files into .pcm and reports progress through WifiStateHandler.
 */
package com.dravelio.dravelio_glasses_ble_plugin.method;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jieli.jl_audio_decode.callback.OnStateCallback;
import com.jieli.jl_audio_decode.exceptions.OpusException;
import com.jieli.jl_audio_decode.opus.OpusManager;
import com.dravelio.glasses.conn.CRPBleConnection;
import com.dravelio.glasses.conn.bean.CRPFirmwareRequestInfo;
import com.dravelio.glasses.conn.bean.CRPNewFirmwareVersionInfo;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.conn.callback.CRPFileDownloadCallback;
import com.dravelio.glasses.conn.callback.CRPNewFirmwareVersionCallback;
import com.dravelio.glasses.conn.listener.CRPOtaListener;
import com.dravelio.glasses.conn.protos.FlowStatus;
import com.dravelio.glasses.conn.protos.TakePhoto;
import com.dravelio.glasses.conn.protos.VersionInfo;
import com.dravelio.glasses.conn.protos.VideoConfig;
import com.dravelio.glasses.conn.type.CRPWifiTransport;
import com.dravelio.glasses.conn.type.CRPWifiType;
import com.dravelio.dravelio_glasses_ble_plugin.base.BaseChannelHandler;
import com.dravelio.dravelio_glasses_ble_plugin.common.ConnectionPreferences;
import com.dravelio.dravelio_glasses_ble_plugin.common.ErrorCode;
import com.dravelio.dravelio_glasses_ble_plugin.common.MediaSyncDebugTracker;
import com.dravelio.dravelio_glasses_ble_plugin.common.MyLog;
import com.dravelio.dravelio_glasses_ble_plugin.conncet.DeviceConnectHelper;
import com.dravelio.dravelio_glasses_ble_plugin.event.OTAProgressHandler;
import com.dravelio.dravelio_glasses_ble_plugin.event.WifiStateHandler;

import app.events.ListenerAdapter;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The only state of its own is bleConnection; context comes from BaseChannelHandler and is set
 * through bindActivity.
 */
public class GlassesMethodHandler extends BaseChannelHandler implements MethodChannel.MethodCallHandler {
    /**
     * Reassigned at the start of every onMethodCall, so enableWifi, disableWifi and
     * exitFileSyncModeAfterDownload use the connection fetched by the latest call, and it may be
     * null when no device is connected.
     */
    public CRPBleConnection bleConnection;

    /**
     * Only forwards to the base class; the context it stores is later read by the Bluetooth check,
     * clearPairInfo and getMediaCacheDir.
     */
    @Override
    public void bindActivity(Context context) {
        super.bindActivity(context);
    }

    /**
     * Each branch ends in one of success, error or notImplemented on methodResult, either directly
     * or from a callback; branches that reply with an error return at once instead of falling
     * through to break.
     */
    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result methodResult) {
        MyLog.d("GlassesMethod", "onMethodCall: " + methodCall.method);
        // Fetched before any check so the field is current for this call, even for
        // getConnectedDevices, which does not use it.
        bleConnection = DeviceConnectHelper.getInstance().getCrpBleConnection();
        // Handled before the Bluetooth and connection checks so Flutter can always list devices:
        // the reply is an empty list when not connected, or a single map holding address and name.
        if ("getConnectedDevices".equals(methodCall.method)) {
            List<Map<String, String>> devices = new ArrayList<>();
            if (DeviceConnectHelper.getInstance().isConnected()) {
                Map<String, String> item = new HashMap<>();
                item.put("address", DeviceConnectHelper.getInstance().getConnectedAddress());
                item.put("name", DeviceConnectHelper.getInstance().getConnectedName());
                devices.add(item);
            }
            MyLog.d("GlassesMethod", "getConnectedDevices -> " + devices.size());
            methodResult.success(devices);
            return;
        }
        //判断蓝牙是否打开,没打开不处理
        if (!DeviceConnectHelper.getInstance().isBluetoothEnable(context)) {
            MyLog.w("GlassesMethod", "ble is close");
            methodResult.error("BLE_UN_ENABLE", "ble un enable", null);
            return;
        }
        //蓝牙连接的时候才响应
        if (bleConnection == null) {
            methodResult.error(ErrorCode.DEVICE_NOT_CONNECTED, "device not connected", null);
            return;
        }
        switch (methodCall.method) {
            // 图片操作
            case "takePhoto":
                // methodCall.argument returns null when the key is absent, and the Integer is only
                // unboxed after this null check.
                Integer photoMode = methodCall.argument("photoMode");
                if (photoMode == null) {
                    methodResult.error(ErrorCode.MISSING_ARGUMENT, "photoMode is null", null);
                    return;
                }
                // The protobuf forNumber maps the raw number to the enum and yields null for a
                // number the enum does not define, which is turned into INVALID_ARGUMENT.
                TakePhoto.PhotoMode photoModeObject = TakePhoto.PhotoMode.forNumber(photoMode);
                if (photoModeObject == null) {
                    methodResult.error(ErrorCode.INVALID_ARGUMENT, "invalid photoMode: " + photoMode, null);
                    return;
                }
                // takePhoto takes no callback here, so the success reply only means the command
                // was handed to the SDK.
                bleConnection.takePhoto(photoModeObject);
                methodResult.success(true);
                MyLog.d("GlassesMethod", "takePhoto: photoMode: " + photoModeObject);
                break;

            // 视频操作
            case "startVideo":
                // duration is passed to the SDK unchanged; no range check is done here.
                Integer duration = methodCall.argument("duration");
                if (duration == null) {
                    methodResult.error(ErrorCode.MISSING_ARGUMENT, "duration is null", null);
                    MyLog.d("GlassesMethod", "startVideo: duration is null");
                    return;
                }
                MyLog.d("GlassesMethod", "startVideo duration: " + duration);
                // The reply waits for this callback, and onFailure forwards the SDK error code as
                // the error details.
                bleConnection.startVideo(duration, new CRPCommandCallback() {
                    @Override
                    public void onSuccess() {
                        MyLog.d("GlassesMethod", "startVideo success");
                        methodResult.success(true);
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        MyLog.w("GlassesMethod", "startVideo failed: errorCode=" + errorCode);
                        methodResult.error(ErrorCode.OPERATION_FAILED, "startVideo failed", errorCode);
                    }
                });
                break;
            case "stopVideo":
                MyLog.d("GlassesMethod", "stopVideo");
                // Fire-and-forget, like stopLive below: the reply is sent right after the call
                // with no result from the device.
                bleConnection.stopVideo();
                methodResult.success(true);
                break;
            case "stopLive":
                MyLog.d("GlassesMethod", "stopLive");
                bleConnection.stopLive();
                methodResult.success(true);
                break;
            case "queryVideoConfig":
                // QueryResultCallback receives this handler and the pending result, and this case
                // leaves the reply to it.
                QueryResultCallback videoConfigCallback = new QueryResultCallback(this, methodResult);
                bleConnection.queryVideoConfig(videoConfigCallback);
                break;
            case "sendVideoConfig":
                // config is a map sent from Dart; only maxDuration is read from it and any other
                // keys are ignored.
                Map<String, Object> config = methodCall.argument("config");
                if (config == null) {
                    methodResult.error(ErrorCode.MISSING_ARGUMENT, "config is null", null);
                    MyLog.d("GlassesMethod", "sendVideoConfig: config is null");
                    return;
                }
                // The cast expects the Dart int to arrive as an Integer; a missing key gives null,
                // which is reported as MISSING_ARGUMENT.
                Integer maxDuration = (Integer) config.get("maxDuration");
                if (maxDuration == null) {
                    methodResult.error(ErrorCode.MISSING_ARGUMENT, "maxDuration is null", null);
                    MyLog.d("GlassesMethod", "sendVideoConfig: maxDuration is null");
                    return;
                }
                MyLog.d("GlassesMethod", "sendVideoConfig maxDuration: " + maxDuration);
                // The frame rate is always 30, and only maxDuration comes from the caller.
                bleConnection.sendVideoConfig(VideoConfig.newBuilder()
                                .setFps(30)
                                .setMaxDuration(maxDuration)
                                .build(),
                        new CRPCommandCallback() {
                    @Override
                    public void onSuccess() {
                        MyLog.d("GlassesMethod", "sendVideoConfig success");
                        methodResult.success(true);
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        MyLog.d("GlassesMethod", "sendVideoConfig failure");
                        methodResult.error(ErrorCode.OPERATION_FAILED, "sendVideoConfig failed", errorCode);
                    }
                });
                break;
            case "setAudioRecord":
                // type picks the action: 0 starts recording for totalTime, 1 stops it, and any
                // other value is INVALID_ARGUMENT. totalTime is required even for a stop, so a
                // stop call without it fails before the switch.
                Integer type = methodCall.argument("type");
                if (type == null) {
                    methodResult.error(ErrorCode.MISSING_ARGUMENT, "type is null", null);
                    return;
                }
                Integer totalTime = methodCall.argument("totalTime");
                if (totalTime == null) {
                    methodResult.error(ErrorCode.MISSING_ARGUMENT, "totalTime is null", null);
                    return;
                }
                switch (type) {
                    case 0:
                        MyLog.d("GlassesMethod", "startAudio totalTime:" + totalTime);
                        bleConnection.startAudio(totalTime,  new CRPCommandCallback() {
                            @Override
                            public void onSuccess() {
                                MyLog.d("GlassesMethod", "startAudio success");
                                methodResult.success(true);
                            }

                            @Override
                            public void onFailure(int errorCode) {
                                MyLog.w("GlassesMethod", "startAudio: errorCode: " + errorCode);
                                methodResult.error(ErrorCode.OPERATION_FAILED, "startAudio failed", errorCode);
                            }
                        });
                        break;
                    case 1:
                        MyLog.d("GlassesMethod", "stopAudio");
                        bleConnection.stopAudio();
                        methodResult.success(true);
                        break;
                    default:
                        methodResult.error(ErrorCode.INVALID_ARGUMENT, "type not support:" + type, null);
                        break;
                }
                break;
            case "getAudioRecordState":
                // Like queryVideoConfig, the reply is left to QueryResultCallback.
                QueryResultCallback queryAudioState = new QueryResultCallback(this, methodResult);
                bleConnection.queryAudioState(queryAudioState);
                break;

            // OTA 相关
            case "checkLatestVersion":
                MyLog.d("GlassesMethod", "checkLatestVersion");
                // All three strings are required; TextUtils.isEmpty rejects both null and empty
                // values, and only the first missing one is reported.
                String mac = methodCall.argument("mac");
                String fw1Ver = methodCall.argument("fw1Ver");
                String fw2Ver = methodCall.argument("fw2Ver");
                
                if (TextUtils.isEmpty(mac)) {
                    methodResult.error(ErrorCode.MISSING_ARGUMENT, "mac is null", null);
                    return;
                }
                if (TextUtils.isEmpty(fw1Ver)) {
                    methodResult.error(ErrorCode.MISSING_ARGUMENT, "fw1_ver is null", null);
                    return;
                }
                if (TextUtils.isEmpty(fw2Ver)) {
                    methodResult.error(ErrorCode.MISSING_ARGUMENT, "fw2_ver is null", null);
                    return;
                }
                
                // 调用SDK的checkFirmwareVersion方法
                CRPFirmwareRequestInfo requestInfo = new CRPFirmwareRequestInfo(mac, fw1Ver, fw2Ver);
                // Only the two success outcomes are handled in this callback, and each reply
                // echoes the caller's versions and mac under currentVersion.
                bleConnection.checkFirmwareVersion(requestInfo, new CRPNewFirmwareVersionCallback() {
                    @Override
                    public void onLatestVersion() {
                        // 已是最新版本
                        Map<String, Object> response = new HashMap<>();
                        // status "latest" with hasUpdate false lets Dart tell this case apart from
                        // onNewVersion without parsing message.
                        response.put("status", "latest");
                        response.put("message", "already_latest");
                        response.put("hasUpdate", false);
                        
                        Map<String, String> currentVersion = new HashMap<>();
                        currentVersion.put("fw1Ver", fw1Ver);
                        currentVersion.put("fw2Ver", fw2Ver);
                        currentVersion.put("mac", mac);
                        response.put("currentVersion", currentVersion);
                        
                        methodResult.success(response);
                    }

                    @Override
                    public void onNewVersion(CRPNewFirmwareVersionInfo newVersion) {
                        // 有新版本
                        Map<String, Object> response = new HashMap<>();
                        response.put("status", "success");
                        response.put("message", "update_available");
                        // hasUpdate is read from the server info rather than set to true, so an
                        // update_available reply can still report false.
                        response.put("hasUpdate", newVersion.isHas_upgrade());
                        
                        Map<String, String> currentVersion = new HashMap<>();
                        currentVersion.put("fw1Ver", fw1Ver);
                        currentVersion.put("fw2Ver", fw2Ver);
                        currentVersion.put("mac", mac);
                        response.put("currentVersion", currentVersion);
                        
                        Map<String, Object> latestVersion = new HashMap<>();
                        latestVersion.put("firmwareVer", newVersion.getNewVersion());
                        latestVersion.put("firmwareFile", newVersion.getFileUrl());
                        latestVersion.put("type", newVersion.getOtaType());
                        latestVersion.put("firmwareNum", newVersion.getFirmwareType());
                        latestVersion.put("firmwareMd5", newVersion.getMd5());
                        // firmwareSize is always the constant 10000, not a value taken from
                        // newVersion.
                        latestVersion.put("firmwareSize", 10000); // 固定值
                        
                        response.put("latestVersion", latestVersion);
                        
                        methodResult.success(response);
                    }
                });
                break;
            case "sendOTAPackageInfo":
                // The file at path is only checked for existence; its contents are passed to
                // startAllWinnerOta as they are.
                String imgPath = methodCall.argument("path");
                if (TextUtils.isEmpty(imgPath)) {
                    methodResult.error(ErrorCode.MISSING_ARGUMENT, "path is null", null);
                    return;
                }
                File imgFile = new File(imgPath);
                if (!imgFile.exists()) {
                    methodResult.error("OTA_ERROR", "影像文件不存在: " + imgPath, null);
                    return;
                }
                MyLog.d("GlassesMethod", "sendOTAPackageInfo: path=" + imgPath);
                // OTA progress and results reach Flutter through the listener built by
                // OTAProgressHandler; the success reply only means the OTA was started.
                CRPOtaListener allwinnerOtaListener = OTAProgressHandler.getInstance().createAllWinnerOtaListener();
                bleConnection.startAllWinnerOta(imgFile, allwinnerOtaListener);
                methodResult.success(true);
                break;
            case "downloadFirmware":
                String url = methodCall.argument("url");
                if (TextUtils.isEmpty(url)) {
                    methodResult.error(ErrorCode.MISSING_ARGUMENT, "url is null", null);
                    return;
                }
                MyLog.d("GlassesMethod", "downloadFirmware: url=" + url);
                // The download runs on a new thread so the platform thread is not blocked; the
                // pending result goes to FirmwareDownloadTask and this case sends no reply itself.
                new Thread(new FirmwareDownloadTask(this, url, methodResult, 0)).start();
                break;
            case "setOTAModeEnter":
                MyLog.d("GlassesMethod", "setOTAModeEnter");
                // Uses the one-argument enableWifi overload, the same one enableWifi below uses
                // when ssid or password is empty.
                bleConnection.enableWifi(CRPWifiType.OTA);
                methodResult.success(true);
                break;
            case "startOTA":
                // Both this case and getFileSyncType always reply with an error on Android.
                MyLog.d("GlassesMethod", "startOTA: Android SDK not supported");
                methodResult.error(ErrorCode.SDK_NOT_SUPPORTED, "Android SDK not Supported", null);
                break;
            case "getFileSyncType":
                MyLog.d("GlassesMethod", "getFileSyncType: Android SDK not supported");
                methodResult.error(ErrorCode.SDK_NOT_SUPPORTED, "Android SDK not Supported", null);
                break;

            case "getTPVersion":
                MyLog.d("GlassesMethod", "getTPVersion");
                // Each version query passes its own index, 0 to 3, to VersionCallback together
                // with the matching VersionType, and the reply is left to that callback.
                bleConnection.queryDeviceVersion(VersionInfo.VersionType.VerTpVersion, new VersionCallback(this, methodResult, 0));
                break;
            case "getGithashVersion":
                MyLog.d("GlassesMethod", "getGithashVersion");
                bleConnection.queryDeviceVersion(VersionInfo.VersionType.VerGithash, new VersionCallback(this, methodResult, 1));
                break;

            case "getQZVersion":
                MyLog.d("GlassesMethod", "getQZVersion");
                bleConnection.queryDeviceVersion(VersionInfo.VersionType.VerFirmware1, new VersionCallback(this, methodResult, 2));
                break;
            case "getJLVersion":
                MyLog.d("GlassesMethod", "getJLVersion");
                bleConnection.queryDeviceVersion(VersionInfo.VersionType.VerFirmware, new VersionCallback(this, methodResult, 3));
                break;
            case "getRunningStatus":
                MyLog.d("GlassesMethod", "getRunningStatus");
                // No state is read back here; the reply is a fixed string sent as soon as the
                // query is issued.
                bleConnection.queryFeatureActiveState();
                methodResult.success("已请求运行状态");
                break;
            case "_getWearState":
                MyLog.d("GlassesMethod", "queryWearCheckState");
                // The method name keeps its leading underscore as Dart sends it; the reply is left
                // to QueryResultCallback.
                bleConnection.queryWearCheckState(new QueryResultCallback(this, methodResult));
                break;

            // 开关类接口
            case "setVoiceWakeup":
                MyLog.d("GlassesMethod", "setVoiceWakeup");
                // Boolean argument; null when the key is missing, which is reported before
                // anything is sent.
                Boolean voiceWakeupEnable = methodCall.argument("enable");
                if (voiceWakeupEnable == null) {
                    methodResult.error(ErrorCode.MISSING_ARGUMENT, "enable is null", null);
                    return;
                }
                MyLog.d("GlassesMethod", "setVoiceWakeup:" + voiceWakeupEnable);
                bleConnection.sendVoiceWakeUpState(voiceWakeupEnable);
                methodResult.success(true);
                break;

            case "setAIReplyStatus":
                Integer statusType = methodCall.argument("statusType");
                if (statusType == null) {
                    methodResult.error(ErrorCode.MISSING_ARGUMENT, "statusType is null", null);
                    return;
                }
                MyLog.d("GlassesMethod", "setAIReplyStatus: statusType=" + statusType);
                // Same enum mapping as takePhoto: an unknown number is rejected before anything is
                // sent to the device.
                FlowStatus.FlowStatusType statusTypeObject = FlowStatus.FlowStatusType.forNumber(statusType);
                if (statusTypeObject == null) {
                    methodResult.error(ErrorCode.INVALID_ARGUMENT, "invalid statusType: " + statusType, null);
                    return;
                }
                // Any exception thrown by the SDK call becomes an error reply with code
                // SDK_NOT_SUPPORTED and the exception message.
                try {
                    bleConnection.sendAIDialogueState(statusTypeObject);
                    MyLog.d("GlassesMethod", "setAIReplyStatus: sent, flowStatusType=" + statusTypeObject);
                    methodResult.success(true);
                } catch (Exception e) {
                    MyLog.e("GlassesMethod", "setAIReplyStatus failed: " + e.getMessage());
                    methodResult.error(ErrorCode.SDK_NOT_SUPPORTED, "setAIReplyStatus failed: " + e.getMessage(), null);
                }
                break;

            case "exitAIReply":
                MyLog.d("GlassesMethod", "exitAIReply");
                try {
                    // Handled like setAIReplyStatus: an exception from exitAIDialogue becomes an
                    // SDK_NOT_SUPPORTED error instead of escaping the handler.
                    bleConnection.exitAIDialogue();
                    MyLog.d("GlassesMethod", "exitAIReply: sent");
                    methodResult.success(true);
                } catch (Exception e) {
                    MyLog.e("GlassesMethod", "exitAIReply failed: " + e.getMessage());
                    methodResult.error(ErrorCode.SDK_NOT_SUPPORTED, "exitAIReply failed: " + e.getMessage(), null);
                }
                break;

            case "getVoiceWakeupState":
                MyLog.d("GlassesMethod", "getVoiceWakeupState");
                // ListenerAdapter wraps the pending result, and the reply is left to it.
                bleConnection.queryVoiceWakeUpState(new ListenerAdapter(methodResult));
                break;

            // 翻译功能
            case "setAudioControl":
                // Only actionType 3, 4 and 5 are handled, for start, pause and stop translation.
                // Start waits for the SDK callback, while pause and stop reply at once.
                Integer actionType = methodCall.argument("actionType");
                if (actionType == null) {
                    methodResult.error(ErrorCode.MISSING_ARGUMENT, "actionType is null", null);
                    return;
                }
                switch (actionType) {
                    case 3:
                        MyLog.d("GlassesMethod", "startTranslation");
                        bleConnection.startTranslation(new CRPCommandCallback() {
                            @Override
                            public void onSuccess() {
                                methodResult.success(true);
                                MyLog.d("GlassesMethod", "startTranslation: success");
                            }

                            @Override
                            public void onFailure(int errorCode) {
                                methodResult.error(ErrorCode.OPERATION_FAILED, "startTranslation: failure", null);
                                MyLog.d("GlassesMethod", "startTranslation: failure");
                            }
                        });
                        break;
                    case 4:
                        MyLog.d("GlassesMethod", "pauseTranslation");
                        bleConnection.pauseTranslation();
                        methodResult.success(true);
                        break;
                    case 5:
                        MyLog.d("GlassesMethod", "stopTranslation");
                        bleConnection.stopTranslation();
                        methodResult.success(true);
                        break;
                    default:
                        methodResult.error(ErrorCode.INVALID_ARGUMENT, "actionType not support :" + actionType, null);
                        break;
                }
                break;
            case "startTranslation":
                MyLog.d("GlassesMethod", "startTranslation");
                // Same behaviour as actionType 3 of setAudioControl, reachable under its own
                // method name.
                bleConnection.startTranslation(new CRPCommandCallback() {
                    @Override
                    public void onSuccess() {
                        methodResult.success(true);
                        MyLog.d("GlassesMethod", "startTranslation: success");
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        methodResult.error(ErrorCode.OPERATION_FAILED, "startTranslation: failure", null);
                        MyLog.d("GlassesMethod", "startTranslation: failure");
                    }
                });
                break;

            case "opusDecode":
                // Both paths are required. The decode runs on a new thread so the platform thread
                // is not blocked; that thread waits for the decoder callback, then posts the reply
                // to the main looper.
                String pathOpus = methodCall.argument("pathOpus");
                String pathPcm = methodCall.argument("pathPcm");
                if (TextUtils.isEmpty(pathOpus) || TextUtils.isEmpty(pathPcm)) {
                    methodResult.error(ErrorCode.MISSING_ARGUMENT, "pathOpus or pathPcm is null", null);
                    return;
                }
                new Thread(() -> {
                    try {
                        OpusManager opusManager = new OpusManager();
                        // jl-audio-decode 的 decodeFile 是异步的，需要通过 OnStateCallback 判断完成
                        final boolean[] decodeFinished = new boolean[]{false};
                        final boolean[] decodeSuccess = new boolean[]{false};
                        try {
                            opusManager.decodeFile(pathOpus, pathPcm, new OnStateCallback() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onComplete(String filename) {
                                    // The flags are set under the same lock that the waiting
                                    // block holds, so a callback that fires before the wait
                                    // starts is still seen through decodeFinished[0].
                                    synchronized (decodeFinished) {
                                        decodeSuccess[0] = true;
                                        decodeFinished[0] = true;
                                        decodeFinished.notifyAll();
                                    }
                                }

                                @Override
                                public void onError(int code, String message) {
                                    MyLog.e("GlassesMethod", "opusDecode failed: code=" + code + ", msg=" + message);
                                    synchronized (decodeFinished) {
                                        decodeFinished[0] = true;
                                        decodeFinished.notifyAll();
                                    }
                                }
                            });
                            // Checking the flag before wait covers a decode that already
                            // ended. Otherwise the thread waits at most 30000 ms, and on
                            // timeout decodeSuccess stays false.
                            synchronized (decodeFinished) {
                                if (!decodeFinished[0]) {
                                    decodeFinished.wait(30000); // 最多等 30 秒
                                }
                            }
                        } finally {
                            // release runs after the wait whether the decode completed, failed,
                            // timed out or threw.
                            opusManager.release();
                        }
                        // For example, onError or a 30-second timeout gives success(false), and
                        // onComplete gives success(true); only exceptions turn into
                        // OPUS_DECODE_ERROR.
                        new Handler(Looper.getMainLooper()).post(() -> methodResult.success(decodeSuccess[0]));
                    } catch (OpusException e) {
                        MyLog.e("GlassesMethod", "opusDecode OpusException: " + e.getMessage());
                        new Handler(Looper.getMainLooper()).post(() -> methodResult.error("OPUS_DECODE_ERROR", e.getMessage(), null));
                    } catch (InterruptedException e) {
                        MyLog.e("GlassesMethod", "opusDecode interrupted");
                        new Handler(Looper.getMainLooper()).post(() -> methodResult.error("OPUS_DECODE_ERROR", "decode interrupted", null));
                    }
                }).start();
                break;

            // 其他
            case "getDeviceUUID":
                MyLog.d("GlassesMethod", "getDeviceUUID");
                bleConnection.queryDeviceId(new QueryResultCallback(this, methodResult));
                break;
            case "getFileCount":
                // reason defaults to flutter_request when absent or empty, and it is only recorded
                // with MediaSyncDebugTracker and logged.
                String fileCountTrigger = methodCall.argument("reason");
                if (TextUtils.isEmpty(fileCountTrigger)) {
                    fileCountTrigger = "flutter_request";
                }
                MediaSyncDebugTracker.markFileCountTrigger(fileCountTrigger);
                MyLog.d("GlassesMethod", "getFileCount trigger=" + fileCountTrigger + ", " + MediaSyncDebugTracker.snapshot());
                // The reply does not carry a count; this case only starts the query.
                bleConnection.queryNewMediaFile();
                methodResult.success(true);
                break;
            case "getWifiTransport":
                // A null transport is reported as UNRESOLVED, and Flutter receives the enum name
                // as a string.
                CRPWifiTransport wifiTransportType = bleConnection.getWifiTransport();
                if (wifiTransportType == null) {
                    wifiTransportType = CRPWifiTransport.UNRESOLVED;
                }
                String transportType = wifiTransportType.name();
                MyLog.d("GlassesMethod", "getWifiTransport: " + transportType);
                methodResult.success(transportType);
                break;
            case "resetWifiTransport":
                MyLog.d("GlassesMethod", "resetWifiTransport");
                bleConnection.resetWifiTransport();
                methodResult.success(true);
                break;
            case "clearPairInfo":
                MyLog.d("GlassesMethod", "clearPairInfo");
                // Clears only the stored connection info; the live bleConnection is not touched.
                ConnectionPreferences.getInstance(context).clearConnectionInfo();
                methodResult.success(true);
                break;
            case "enableWifi":
                enableWifi(methodCall, methodResult);
                break;
            case "disableWifi":
                disableWifi(methodResult);
                break;
            case "connectToDeviceWifi":
                MyLog.d("GlassesMethod", "connectToDeviceWifi");
                // Both connect cases call the same no-argument connectWifi, so no ssid or password
                // is sent from either one.
                bleConnection.connectWifi();
                methodResult.success(true);
                break;
            case "connectToDeviceWifiWithCredentials":
                MyLog.d("GlassesMethod", "connectToDeviceWifiWithCredentials");
                bleConnection.connectWifi();
                methodResult.success(true);
                break;
            case "downloadMediaFilesToDir":
                // Starts a full media download from the device. The reply is sent only once,
                // either from tryFinishDownloadSuccess or from onFail, never from this case
                // itself.
                String targetDir = methodCall.argument("targetDir");
                if (TextUtils.isEmpty(targetDir)) {
                    methodResult.error(ErrorCode.MISSING_ARGUMENT, "targetDir is null", null);
                    return;
                }
                MyLog.d("GlassesMethod", "downloadMediaFile");
                // The session id is put into every result map and is also read back by
                // emitDownloadProgress, so logs and Flutter events can be matched.
                String downloadSessionId = MediaSyncDebugTracker.startDownloadSession(targetDir);
                // downloadResult starts with empty source info, is filled by onAllFilesDownloaded
                // and the fallback scans, and the final reply is built from a copy of it.
                HashMap<String, Object> downloadResult = new HashMap<>();
                downloadResult.put("sourceDir", "");
                downloadResult.put("sourceFiles", new ArrayList<String>());
                downloadResult.put("targetDir", targetDir);
                downloadResult.put("debugSessionId", downloadSessionId);
                // One-element arrays and atomics hold the state shared by the callbacks. The
                // success reply needs both fileInfoReceived and downloadCompleted, which may
                // arrive in either order.
                boolean[] fileInfoReceived = new boolean[]{false};
                boolean[] downloadCompleted = new boolean[]{false};
                // downloadEnded allows at most one success reply; downloadFailed allows at most
                // one failure reply and also blocks any later success.
                final AtomicBoolean downloadEnded = new AtomicBoolean(false);
                // Last emitted progress pair, starting at -1 so the first real update always
                // passes the duplicate filter.
                int[] lastProgressFinished = new int[]{-1};
                int[] lastProgressFile = new int[]{-1};
                int[] lastTotal = new int[]{0};
                // Start of the time window used by both fallback scans; set when the case runs and
                // reset in onStart.
                final long[] downloadStartTimeMs = new long[]{System.currentTimeMillis()};
                // Names already in the media cache dir before this download, used to spot new
                // files when the device reports no list.
                Set<String> existingFilesBeforeDownload = new HashSet<>();
                // 全量下载：记录已下载的文件列表（在设备端已合并好的文件名）
                final List<String> downloadedFiles = Collections.synchronizedList(new ArrayList<>());
                final AtomicBoolean downloadFailed = new AtomicBoolean(false);

                bleConnection.downloadMediaFile(new CRPFileDownloadCallback() {
                    @Override
                    public void onStart() {
                        MediaSyncDebugTracker.updateDownloadStage("started");
                        downloadStartTimeMs[0] = System.currentTimeMillis();
                        // Cleared first so a repeated onStart rebuilds the snapshot instead of
                        // keeping stale names.
                        existingFilesBeforeDownload.clear();
                        String cacheDir = getMediaCacheDir();
                        Set<String> existingNames = new HashSet<>();
                        if (!TextUtils.isEmpty(cacheDir)) {
                            File dir = new File(cacheDir);
                            if (dir.exists() && dir.isDirectory()) {
                                File[] files = dir.listFiles();
                                if (files != null) {
                                    for (File file : files) {
                                        if (file != null && file.isFile()) {
                                            existingNames.add(file.getName());
                                        }
                                    }
                                }
                            }
                        }
                        existingFilesBeforeDownload.addAll(existingNames);
                        MyLog.d("GlassesMethod", "downloadSession=" + downloadSessionId + " onStart, targetDir=" + targetDir + ", cachedBefore=" + existingFilesBeforeDownload.size() + ", " + MediaSyncDebugTracker.snapshot());
                        // The first progress event is 0 of 100, with no fileProgress.
                        emitDownloadProgress(0, 100, null, "started", "download_started");
                    }

                    @Override
                    public void onFail(int errorCode) {
                        MediaSyncDebugTracker.updateDownloadStage("failed");
                        MyLog.d("GlassesMethod", "downloadSession=" + downloadSessionId + " onFail=" + errorCode + ", " + MediaSyncDebugTracker.snapshot());
                        // Only the first failure is reported; later onFail calls log and return
                        // here.
                        if (!downloadFailed.compareAndSet(false, true)) {
                            return;
                        }
                        // 抛到主线程，延迟 500ms 回传失败结果
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            HashMap<String, Object> failureResult = new HashMap<>();
                            failureResult.put("success", false);
                            failureResult.put("message", "download_failed");
                            failureResult.put("targetDir", targetDir);
                            failureResult.put("errorCode", errorCode);
                            // 回传结果，保证上层流程结束
                            methodResult.success(failureResult);
                        }, 500);
                    }

                    @Override
                    public void onSuccess() {
                        MyLog.d("GlassesMethod", "downloadSession=" + downloadSessionId + " onSuccess");
                        // Marks only the transfer as done; the reply still waits for
                        // onAllFilesDownloaded.
                        downloadCompleted[0] = true;
                        tryFinishDownloadSuccess();
                    }

                    /**
                     * 收到文件列表后记录 sourceDir、sourceFiles；
                     * 需等到收到此回调且已下载完成时再回传结果。
                     */
                    @Override
                    public void onAllFilesDownloaded(String sourceDir, List<String> fileNames) {
                        // A null list counts as 0 and is stored as an empty list, and a null
                        // sourceDir becomes an empty string.
                        int count = fileNames == null ? 0 : fileNames.size();
                        MyLog.d("GlassesMethod", "downloadSession=" + downloadSessionId + " onAllFilesDownloaded sourceDir=" + sourceDir + ", list.size=" + count + ", files=" + MediaSyncDebugTracker.summarizeFileNames(fileNames));
                        downloadResult.put("sourceDir", sourceDir == null ? "" : sourceDir);
                        downloadResult.put("sourceFiles", fileNames == null ? new ArrayList<String>() : new ArrayList<>(fileNames));
                        // downloadedFiles is replaced only for a non-empty list, so names gathered
                        // by onFileDownloaded are kept when the report is empty.
                        if (fileNames != null && !fileNames.isEmpty()) {
                            synchronized (downloadedFiles) {
                                downloadedFiles.clear();
                                downloadedFiles.addAll(fileNames);
                            }
                        }
                        fileInfoReceived[0] = true;
                        tryFinishDownloadSuccess();
                    }

                    /** 文件信息到齐且已下载完成、未失败时，拷贝文件并回传结果（只执行一次） */
                    private void tryFinishDownloadSuccess() {
                        // For example, onSuccess arriving before onAllFilesDownloaded returns
                        // here, and the later onAllFilesDownloaded call goes on; after onFail it
                        // always returns.
                        if (!fileInfoReceived[0] || !downloadCompleted[0] || downloadFailed.get()) {
                            return;
                        }
                        // compareAndSet lets the rest run only once, even if both callbacks reach
                        // this point at the same time.
                        if (downloadEnded.get() || !downloadEnded.compareAndSet(false, true)) {
                            return;
                        }
                        
                        // 从 downloadResult 中获取设备端的源目录和文件列表
                        String sourceDir = downloadResult.get("sourceDir") == null ? "" : downloadResult.get("sourceDir").toString();
                        String resolvedSourceDir = !TextUtils.isEmpty(sourceDir) ? sourceDir : "";
                        if (TextUtils.isEmpty(resolvedSourceDir)) {
                            MyLog.w("GlassesMethod", "resolveSourceDir: sourceDir empty, skip fallback to avoid stale files");
                        }

                        // Null entries are dropped, and the others are taken by toString.
                        ArrayList<String> finalSourceFiles = new ArrayList<>();
                        Object sourceFilesObj = downloadResult.get("sourceFiles");
                        if (sourceFilesObj instanceof List) {
                            for (Object item : (List<?>) sourceFilesObj) {
                                if (item == null) continue;
                                finalSourceFiles.add(item.toString());
                            }
                        }

                        // sourceFiles 为空且 sourceDir 有效时，按修改时间扫描源目录兜底
                        if (finalSourceFiles.isEmpty()) {
                            long windowStartMs = downloadStartTimeMs[0];
                            ArrayList<String> scannedFiles = new ArrayList<>();
                            if (!TextUtils.isEmpty(resolvedSourceDir)) {
                                File sourceDirFolder = new File(resolvedSourceDir);
                                if (sourceDirFolder.exists() && sourceDirFolder.isDirectory()) {
                                    File[] files = sourceDirFolder.listFiles();
                                    if (files != null) {
                                        for (File file : files) {
                                            if (file == null || !file.isFile()) continue;
                                            if (file.lastModified() >= windowStartMs) {
                                                scannedFiles.add(file.getName());
                                            }
                                        }
                                        MyLog.d("GlassesMethod", "scanSourceFileNames: found=" + scannedFiles.size() + ", sourceDir=" + resolvedSourceDir + ", minModifiedTimeMillis=" + windowStartMs);
                                    }
                                }
                            }
                            if (!scannedFiles.isEmpty()) {
                                finalSourceFiles = scannedFiles;
                                downloadResult.put("sourceFiles", new ArrayList<>(finalSourceFiles));
                            }
                        }

                        // 如果 sourceFiles 仍为空，且原目录无效，则尝试从固定缓存目录补扫描
                        if (finalSourceFiles.isEmpty() && TextUtils.isEmpty(resolvedSourceDir)) {
                            String cacheDir = getMediaCacheDir();
                            long windowStartMs = downloadStartTimeMs[0];
                            ArrayList<String> newFiles = new ArrayList<>();
                            if (!TextUtils.isEmpty(cacheDir)) {
                                File cachedFolder = new File(cacheDir);
                                if (cachedFolder.exists() && cachedFolder.isDirectory()) {
                                    File[] files = cachedFolder.listFiles();
                                    if (files != null) {
                                        for (File file : files) {
                                            if (file == null || !file.isFile()) continue;
                                            String name = file.getName();
                                            boolean existedBefore = existingFilesBeforeDownload.contains(name);
                                            boolean modifiedInWindow = file.lastModified() >= windowStartMs;
                                            if (!existedBefore || modifiedInWindow) {
                                                newFiles.add(name);
                                            }
                                        }
                                        MyLog.d("GlassesMethod", "scanNewFilesBySnapshot: found=" + newFiles.size() + ", sourceDir=" + cacheDir + ", minModifiedTimeMillis=" + windowStartMs);
                                    }
                                }
                            }
                            if (!newFiles.isEmpty()) {
                                resolvedSourceDir = cacheDir;
                                finalSourceFiles = newFiles;
                                downloadResult.put("sourceDir", resolvedSourceDir);
                                downloadResult.put("sourceFiles", new ArrayList<>(finalSourceFiles));
                                MyLog.w("GlassesMethod", "tryFinishDownloadSuccess: fallback detected new files from cache dir, count=" + finalSourceFiles.size());
                            }
                        }

                        // 更新 downloadResult 中的 sourceDir，确保前端能看到实际使用的源目录
                        downloadResult.put("sourceDir", resolvedSourceDir);
                        
                        MyLog.d("GlassesMethod", "downloadSession=" + downloadSessionId + " tryFinishDownloadSuccess sourceDir=" + resolvedSourceDir + ", sourceFiles=" + MediaSyncDebugTracker.summarizeFileNames(finalSourceFiles) + ", " + MediaSyncDebugTracker.snapshot());

                        // Returns the names now in targetDir, with an .opus name replaced by its
                        // .pcm name where decoding worked.
                        ArrayList<String> copiedFiles = copyDownloadedFiles(resolvedSourceDir, finalSourceFiles, targetDir);
                        // success is true only when every source name produced a target file. With
                        // 5 sources and 4 copied, success is false, partial true and failCount 1;
                        // with no sources, 0 equals 0 and success is true.
                        boolean success = copiedFiles.size() == finalSourceFiles.size();
                        HashMap<String, Object> completeResult = new HashMap<>(downloadResult);
                        completeResult.put("success", true);
                        completeResult.put("message", "download_success");
                        completeResult.put("targetDir", targetDir);
                        completeResult.put("targetFiles", copiedFiles);
                        completeResult.put("successCount", copiedFiles.size());
                        // Math.max keeps failCount from going negative.
                        completeResult.put("failCount", Math.max(0, finalSourceFiles.size() - copiedFiles.size()));
                        completeResult.put("partial", copiedFiles.size() < finalSourceFiles.size());
                        // success 表示是否全部成功拷贝到目标目录
                        completeResult.put("success", success);
                        completeResult.put("debugSessionId", downloadSessionId);
                        MyLog.d("GlassesMethod", "downloadSession=" + downloadSessionId + " result successCount=" + copiedFiles.size() + ", failCount=" + Math.max(0, finalSourceFiles.size() - copiedFiles.size()) + ", targetFiles=" + MediaSyncDebugTracker.summarizeFileNames(copiedFiles));
                        // Device Wi-Fi is turned off before the reply is sent; only this success
                        // path does so, and onFail does not.
                        exitFileSyncModeAfterDownload("success");
                        MediaSyncDebugTracker.updateDownloadStage("completed");
                        methodResult.success(completeResult);
                        // The completed event, 100 of 100, is emitted after the reply.
                        emitDownloadProgress(100, 100, null, "completed", "download_completed");
                    }

                    @Override
                    public void onProgress(int amount, int completed, int progress) {
                        MediaSyncDebugTracker.updateDownloadStage("downloading");
                        lastTotal[0] = amount;
                        MyLog.d("GlassesMethod", "downloadSession=" + downloadSessionId + " onProgress: total=" + amount + ", finished=" + completed + ", fileProgress=" + progress);
                        // Updates whose total is zero or less are logged but never emitted.
                        if (amount <= 0) {
                            return;
                        }
                        // Repeats of the same finished count and per-file progress are dropped;
                        // lastTotal is still updated before this check.
                        if (completed == lastProgressFinished[0] && progress == lastProgressFile[0]) {
                            return;
                        }
                        lastProgressFinished[0] = completed;
                        lastProgressFile[0] = progress;
                        emitDownloadProgress(completed, amount, progress, "downloading", "downloading");
                    }

                    @Override
                    public void onDownloadSpeed(int speed) {
                        MyLog.d("GlassesMethod", "downloadSession=" + downloadSessionId + " onDownloadSpeed: " + speed);
                    }

                    @Override
                    public void onFileDownloaded(String filename) {
                        MyLog.d("GlassesMethod", "downloadSession=" + downloadSessionId + " onFileDownloaded: " + filename);
                        // Each non-empty name is added once, under the list's lock so the
                        // contains-then-add step cannot interleave with onAllFilesDownloaded.
                        if (!TextUtils.isEmpty(filename)) {
                            synchronized (downloadedFiles) {
                                if (!downloadedFiles.contains(filename)) {
                                    downloadedFiles.add(filename);
                                }
                            }
                        }
                    }
                });
                break;
            case "cancelDownload":
                // Always replies false, since no cancel call is made on Android.
                MyLog.d("GlassesMethod", "cancelDownload: not implemented on Android");
                methodResult.success(false);
                break;
            case "cancelJLOTA":
                MyLog.d("GlassesMethod", "cancelJLOTA");
                // Replies true right after asking the SDK to abort; the outcome is not waited for.
                bleConnection.abortOta();
                methodResult.success(true);
                break;
            case "startJLOTA":
                // Same checks as sendOTAPackageInfo, but the file goes to startOta with the
                // general firmware listener.
                String firmwarePath = methodCall.argument("path");
                if (TextUtils.isEmpty(firmwarePath)) {
                    methodResult.error(ErrorCode.MISSING_ARGUMENT, "path is null", null);
                    return;
                }
                File firmwareFile = new File(firmwarePath);
                if (!firmwareFile.exists()) {
                    methodResult.error("OTA_ERROR", "固件文件不存在: " + firmwarePath, null);
                    return;
                }
                MyLog.d("GlassesMethod", "startJLOTA: path=" + firmwarePath);
                // 创建通用固件OTA监听器
                CRPOtaListener firmwareOtaListener = OTAProgressHandler.getInstance().createFirmwareOtaListener();
                bleConnection.startOta(firmwareFile, firmwareOtaListener);
                methodResult.success(true);
                break;
            default:
                methodResult.notImplemented();
                break;
        }
    }

    /**
     * Maps Flutter wifiType 1 to FILE and 3 to LIVE; any other value is INVALID_ARGUMENT. Relies
     * on bleConnection having been set and null-checked by onMethodCall.
     */
    public void enableWifi(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result methodResult) {
        Integer type = methodCall.argument("wifiType");
        if (type == null) {
            methodResult.error(ErrorCode.MISSING_ARGUMENT, "wifiType is null", null);
            MyLog.w("GlassesMethod", "enableWifi: wifiType is null");
            return;
        }
        String ssid = methodCall.argument("ssid");
        String password = methodCall.argument("password");
        // Flutter 端 wifiType: 1=file, 3=live
        switch (type) {
            case 1:
                CRPWifiType fileType = CRPWifiType.FILE;
                // Credentials are used only when both ssid and password are non-empty; if either
                // is empty, the one-argument overload is called and both are ignored.
                if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(password)) {
                    MyLog.d("GlassesMethod", "enableWifi: wifiType: " + fileType + ", sdk default credentials");
                    bleConnection.enableWifi(fileType);
                } else {
                    MyLog.d("GlassesMethod", "enableWifi: wifiType: " + fileType + ", ssid: " + ssid);
                    bleConnection.enableWifi(fileType, ssid, password);
                }
                methodResult.success(true);
                break;
            case 3:
                CRPWifiType liveType = CRPWifiType.LIVE;
                if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(password)) {
                    MyLog.d("GlassesMethod", "enableWifi: wifiType: " + liveType + ", sdk default credentials");
                    bleConnection.enableWifi(liveType);
                } else {
                    MyLog.d("GlassesMethod", "enableWifi: wifiType: " + liveType + ", ssid: " + ssid);
                    bleConnection.enableWifi(liveType, ssid, password);
                }
                methodResult.success(true);
                break;
            default:
                methodResult.error(ErrorCode.INVALID_ARGUMENT, "wifiType not support: " + type, null);
                break;
        }
    }

    /**
     * Uses the bleConnection set by the current onMethodCall, which has already been checked for
     * null there, and replies right after the call.
     */
    public void disableWifi(@NonNull MethodChannel.Result methodResult) {
        MyLog.d("GlassesMethod", "disableWifi");
        bleConnection.disableWifi();
        methodResult.success(true);
    }

    // 下载相关方法
    private String getMediaCacheDir() {
        // Returns an empty string when no context is bound, which both callers treat as no cache
        // dir and skip their scan.
        if (context == null) {
            return "";
        }
        // Fixed subfolder under the app's internal files dir; building the path does not create
        // the folder.
        File dir = new File(context.getFilesDir(), "dravelio/wifi/media_res");
        return dir.getAbsolutePath();
    }

    /**
     * 复制下载的文件到目标目录
     *
     * @param sourceDirPath   源文件目录（设备端缓存目录）
     * @param sourceFileNames 源文件名列表
     * @param targetDirPath   目标目录
     */

    private ArrayList<String> copyDownloadedFiles(String sourceDirPath, ArrayList<String> sourceFileNames, String targetDirPath) {
        ArrayList<String> targetFiles = new ArrayList<>();
        if (TextUtils.isEmpty(sourceDirPath) || TextUtils.isEmpty(targetDirPath) || sourceFileNames.isEmpty()) {
            return targetFiles;
        }
        File sourceDir = new File(sourceDirPath);
        File targetDir = new File(targetDirPath);
        // If mkdirs fails, the whole copy ends with no files.
        if (!targetDir.exists()) {
            boolean created = targetDir.mkdirs();
            if (!created) {
                MyLog.w("GlassesMethod", "copyDownloadedFiles: create target dir failed, targetDir=" + targetDirPath);
                return targetFiles;
            }
        }

        for (String name : sourceFileNames) {
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            // Absolute names are used as they are, and relative names are resolved under
            // sourceDir. The target always uses only the last path part, so two sources with the
            // same base name write one target file.
            File sourceFile = new File(name);
            if (!sourceFile.isAbsolute()) {
                sourceFile = new File(sourceDir, name);
            }
            String baseName = new File(name).getName();
            File targetFile = new File(targetDir, baseName);
            // A missing source is logged and skipped, and it counts toward failCount in the
            // caller.
            if (!sourceFile.exists()) {
                MyLog.w("GlassesMethod", "copyDownloadedFiles: source file missing, path=" + sourceFile.getAbsolutePath());
                continue;
            }
            // try-with-resources closes both streams even when the copy fails, and an existing
            // target file of the same name is overwritten.
            try (FileInputStream fis = new FileInputStream(sourceFile);
                    FileOutputStream fos = new FileOutputStream(targetFile)) {
                // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = fis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
            } catch (IOException e) {
                MyLog.w("GlassesMethod", "copyFile failed: " + e.getMessage());
                // A failed copy is left out of targetFiles, so the caller counts it as failed.
                continue;
            }
            // .opus → .pcm：保存到本地后解密并修改后缀名
            String finalName = baseName;
            // For example, clip.opus becomes clip.pcm by cutting the five characters of .opus and
            // appending .pcm.
            if (baseName.endsWith(".opus")) {
                String pcmName = baseName.substring(0, baseName.length() - 5) + ".pcm";
                File pcmFile = new File(targetDir, pcmName);
                String opusPath = targetFile.getAbsolutePath();
                String pcmPath = pcmFile.getAbsolutePath();
                boolean decodeSuccess = false;
                try {
                    // Same wait pattern as opusDecode, run on the download callback's thread,
                    // waiting up to 30 seconds per file.
                    OpusManager opusManager = new OpusManager();
                    final boolean[] decodeFinished = new boolean[]{false};
                    final boolean[] decodeSuccessCallback = new boolean[]{false};
                    try {
                        opusManager.decodeFile(opusPath, pcmPath, new OnStateCallback() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onComplete(String filename) {
                                synchronized (decodeFinished) {
                                    decodeSuccessCallback[0] = true;
                                    decodeFinished[0] = true;
                                    decodeFinished.notifyAll();
                                }
                            }

                            @Override
                            public void onError(int code, String message) {
                                MyLog.e("GlassesMethod", "decodeOpusFile failed: code=" + code + ", msg=" + message);
                                synchronized (decodeFinished) {
                                    decodeFinished[0] = true;
                                    decodeFinished.notifyAll();
                                }
                            }
                        });
                        synchronized (decodeFinished) {
                            if (!decodeFinished[0]) {
                                decodeFinished.wait(30000);
                            }
                        }
                    } finally {
                        opusManager.release();
                    }
                    decodeSuccess = decodeSuccessCallback[0];
                } catch (Exception e) {
                    MyLog.e("GlassesMethod", "decodeOpusFile exception: " + e.getMessage());
                }
                // The .opus copy is deleted only when the callback reported success and the .pcm
                // file exists; otherwise the .opus name is returned.
                if (decodeSuccess && pcmFile.exists()) {
                    // 解析成功：删除 .opus，使用 .pcm
                    targetFile.delete();
                    finalName = pcmName;
                    MyLog.d("GlassesMethod", "Opus→PCM 解密成功: " + baseName + " -> " + pcmName);
                } else {
                    // 解析失败：保留原始 .opus
                    MyLog.w("GlassesMethod", "Opus→PCM 解密失败，保留原始文件: " + baseName);
                }
            }
            targetFiles.add(finalName);
        }

        MyLog.d("GlassesMethod", "copyDownloadedFiles: copied=" + targetFiles.size() + ", source=" + sourceFileNames.size() + ", targetDir=" + targetDirPath);
        return targetFiles;
    }

    /**
     * Builds a map with action media_download_progress and sends it through WifiStateHandler.
     * fileProgress is left out when null, as for the start and completed events, and the session
     * id is read from MediaSyncDebugTracker at send time rather than passed by the caller.
     */
    private void emitDownloadProgress(int current, int total, Integer fileProgress, String stage, String message) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("action", "media_download_progress");
        data.put("current", current);
        data.put("total", total);
        data.put("stage", stage);
        data.put("message", message);
        if (fileProgress != null) {
            data.put("fileProgress", fileProgress);
        }
        data.put("debugSessionId", MediaSyncDebugTracker.getDownloadSessionId());
        WifiStateHandler.getInstance().emitActionResult(data);
    }

    /**
     * 下载结束后关闭设备 WiFi，退出文件同步模式
     */
    private void exitFileSyncModeAfterDownload(String reason) {
        // Checked because bleConnection is reassigned on every onMethodCall and may be null when
        // the download finishes.
        if (bleConnection == null) {
            MyLog.w("GlassesMethod", "exitFileSyncModeAfterDownload skipped: bleConnection is null, reason=" + reason);
            return;
        }
        // An exception from disableWifi is only logged, so the success reply that follows still
        // goes out.
        try {
            bleConnection.disableWifi();
            MyLog.d("GlassesMethod", "exitFileSyncModeAfterDownload sent, reason=" + reason);
        } catch (Exception e) {
            MyLog.w("GlassesMethod", "exitFileSyncModeAfterDownload failed, reason=" + reason + ", error=" + e.getMessage());
        }
    }

}
