/*
 * Declares the operations a caller can run against one connected pair of glasses: Wi-Fi and
 * Bluetooth setup, device queries and settings, audio, video, photos, live mode, teleprompter,
 * navigation, translation, AI dialogue and reminders, three OTA paths, file transfer, media and
 * log downloads, and firmware checks. The signatures show three ways a result comes back. Some
 * calls return it directly (connect, isWifiRadioEnabled, getWifiTransport, getDeviceProtocolType),
 * others take a one-off callback, and the rest only reach the caller through a listener installed
 * by one of the set...Listener methods. Several commands come as overloads with and without a
 * CRPCommandCallback, so a caller chooses whether it needs the outcome.
 */
package com.dravelio.glasses.conn;

import com.dravelio.device.DeviceType;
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
import com.dravelio.glasses.conn.type.CRPWifiTransport;
import com.dravelio.glasses.conn.type.CRPWifiType;

import java.io.File;

/** The connection to one pair of glasses, as impl.GlassesBleConnection carries it out. */
public interface CRPBleConnection {

    /**
     * queryDeviceBTEnabledState answers through its own callback type, while enableDeviceBT,
     * requestBtConnection and prepareBtPairing report only a command outcome through
     * CRPCommandCallback.
     */
    void queryDeviceBTEnabledState(CRPDeviceBTEnabledStateCallback callback);

    void enableDeviceBT(CRPCommandCallback callback);

    void requestBtConnection(CRPCommandCallback callback);

    void prepareBtPairing(CRPCommandCallback callback);

    /**
     * connectWifi, disableWifi and both enableWifi overloads take no callback; in these signatures
     * the only route for Wi-Fi outcomes is the listeners installed by setWifiListener and
     * setWifiErrorListener.
     */
    void connectWifi();

    void disableWifi();

    /**
     * The one Wi-Fi query answered synchronously, as a boolean, rather than through a callback.
     */
    boolean isWifiRadioEnabled();

    /**
     * This form carries an SSID and password; enableWifi(type) below takes the Wi-Fi type alone.
     */
    void enableWifi(CRPWifiType type, String ssid, String password);

    void enableWifi(CRPWifiType type);

    void resetWifiTransport();

    void close();

    /**
     * connect gives its result synchronously as a boolean and takes no listener, so later state
     * changes have to be observed through setConnectionStateListener.
     */
    boolean connect();

    void sendTestSlave(TestSlave testSlave, CRPCommandCallback callback);

    CRPWifiTransport getWifiTransport();

    void queryWearCheckState(CRPWearCheckCallback callback);

    void queryVoiceWakeUpState(CRPVoiceWakeUpCallback callback);

    DeviceType getDeviceProtocolType();

    void queryDeviceVolume(CRPDeviceVolumeCallback callback);

    void queryCameraOrientationInfo(CRPCameraOrientationInfoCallback callback);

    void queryCameraOrientation(CRPCameraOrientationCallback callback);

    /**
     * Takes no callback, unlike sendVideoOrientation, which carries the same boolean flag plus a
     * CRPCommandCallback.
     */
    void sendCameraOrientation(boolean flipped);

    void sendVideoConfig(VideoConfig videoConfig, CRPCommandCallback callback);

    void queryForceTaskShutdown(CRPForceTaskShutdownCallback callback);

    void forceTaskShutdown(CRPCommandCallback callback);

    void queryVideoConfig(CRPVideoConfigCallback callback);

    void queryAudioState(CRPAudioStateCallback callback);

    /**
     * queryTeleprompterState and queryTeleprompterConfig take no callback; setTeleprompterListener
     * is the only member here that installs a teleprompter receiver.
     */
    void queryTeleprompterState();

    void queryTeleprompterConfig();

    void deleteTeleprompterFile(TeleDeleteFileInfo fileInfo, CRPTeleDeleteFileInfoCallback callback);

    void queryDeviceStorageInfoState(CRPDeviceStorageInfoCallback callback);

    void queryNavFunctionConfig(CRPNavFunctionConfigCallback callback);

    /**
     * Takes no callback; setFeatureActiveStateListener is the member that installs a
     * CRPFeatureStateListener.
     */
    void queryFeatureActiveState();

    void queryScreenConfig(CRPScreenConfigCallback callback);

    void queryOpticalFunctionInfo(CRPOpticalFunctionInfoCallback callback);

    void queryBTConnectionState(CRPDeviceBTStateCallback callback);

    void queryAiButtonMode(CRPAiButtonModeCallback callback);

    void queryAiDialogueConfig(CRPAiDialogueConfigCallback callback);

    /**
     * Takes no callback; setBatteryListener is the member that installs a CRPBatteryListener.
     */
    void queryBattery();

    void queryNotificationConfig(CRPNotificationConfigCallback callback);

    void sendUnitConverterCtrl(int unit);

    void sendNavFunctionConfig(NavFunctionConfig config);

    void sendScreenConfig(BrightScreenInfo screenConfig);

    void sendAutomaticShutdownTime(int time);

    void queryAutomaticShutdownTime(CRPAutomaticShutdownTimeCallback callback);

    void sendAiReplyMode(boolean modeVoice);

    void sendAiButtonMode(int mode);

    void sendNotificationConfig(MsgNotifyConfig config);

    void sendNotification(MsgNotifyInfo msgNotifyInfo);

    /**
     * sendLanguage is overloaded on int and byte, and Java picks the overload by the argument's
     * static type. A literal call such as sendLanguage(3) binds to this int form, and only a
     * byte-typed value reaches sendLanguage(byte).
     */
    void sendLanguage(int languageId);

    void queryLanguageInfo(CRPLanguageInfoCallback callback);

    void sendNetworkState(NetworkInfo info);

    void sendArScreenshotCtrl(boolean isOpen);

    void sendNavEndSummary(NavEndSummary summary);

    void sendAiDialogue(AiDialogueInfo aiDialogueInfo);

    /**
     * The version asked for is chosen by a VersionInfo.VersionType value and comes back through
     * CRPDeviceVersionCallback.
     */
    void queryDeviceVersion(VersionInfo.VersionType versionType, CRPDeviceVersionCallback callback);

    void queryDeviceId(CRPDeviceIdCallback callback);

    /**
     * Sends the volume with no callback; queryDeviceVolume reads it back through
     * CRPDeviceVolumeCallback.
     */
    void sendDeviceVolume(int value);

    void setWifiListener(CRPWifiChangeListener listener);

    void setWifiErrorListener(CRPWifiErrorListener listener);

    void sendLanguage(byte languageId);

    void sendTeleprompterState(TelePlayStateInfo info);

    void sendAIDialogueState(FlowStatus.FlowStatusType status);

    void exitAIDialogue();

    /**
     * startAudio and startVideo report the start through a callback, while stopAudio and stopVideo
     * take none.
     */
    void startAudio(int value, CRPCommandCallback callback);

    void stopAudio();

    void sendErrorCode(AppErrorCode.ErrorCode errorCode);

    void startVideo(int videoId, CRPCommandCallback callback);

    void stopVideo();

    /**
     * Takes no callback; setWearStateChangeListener installs the CRPWearStateChangeListener.
     * queryWearCheckState and sendWearCheckState handle wear check separately, with their own
     * callback type.
     */
    void queryDeviceWearState();

    void stopLive();

    void reset(CRPCommandCallback callback);

    void restart(CRPCommandCallback callback);

    /**
     * takePhoto and syncTime each come in two overloads, one with a CRPCommandCallback and one
     * without; the forms without one give the caller no outcome.
     */
    void takePhoto(TakePhoto.PhotoMode photoMode);

    void shutdown(CRPCommandCallback callback);

    void syncTime();

    void syncTime(CRPCommandCallback callback);

    void takePhoto(TakePhoto.PhotoMode photoMode, CRPCommandCallback callback);

    void sendVideoOrientation(boolean flipped, CRPCommandCallback callback);

    void sendDeviceName(String name, CRPCommandCallback callback);

    /**
     * startSTALive takes a StaLiveMode and a callback, stopSTALive takes neither, and
     * setSTALiveListener installs the CRPSTALiveChangeListener.
     */
    void startSTALive(StaLiveMode mode, CRPCommandCallback callback);

    void stopSTALive();

    void sendTeleprompterContent(TelePlayInfo telePlayInfo);

    void sendTeleTimestampInfo(TeleTimestampInfo timestampInfo);

    void modifyTeleprompterTitle(TeleModifyTitleInfo modifyInfo);

    /**
     * sendAiMemoryReminder exists with and without a callback. sendAiMemoryReminderReply takes
     * either a ready AiMemoryReminderReply, or an id (long) and status (int) plus a callback.
     */
    void sendAiMemoryReminder(AiMemoryReminderList reminderList);

    void sendAiMemoryReminder(AiMemoryReminderList reminderList, CRPCommandCallback callback);

    void sendAiMemoryReminderReply(AiMemoryReminderReply reminderReply);

    void sendAiMemoryReminderReply(long id, int status, CRPCommandCallback callback);

    void sendOWTranslateState(TranslateStatus ow_translateState);

    void sendOWTranslateContent(TranslateInfo translateInfo);

    void setSTALiveListener(CRPSTALiveChangeListener listener);

    void setOWTranslateStateListener(CRPOWTranslateStateCallback listener);

    void setFeatureActiveStateListener(CRPFeatureStateListener listener);

    void setBatteryListener(CRPBatteryListener listener);

    /**
     * sendNavRouteOption and sendNavSearchResult are the only navigation sends that take a
     * callback. sendNavSessionCtrl, sendNavGuidanceInfo and sendNavAudioFrame take none. The two
     * nav listener setters install receivers for session control and audio frames.
     */
    void sendNavSessionCtrl(NavSessionCtrl navSessionCtrl);

    void sendNavRouteOption(NavRouteOptionList navRouteOptionList, CRPNavRouteOptionCallback callback);

    void sendNavGuidanceInfo(NavGuidanceInfo navGuidanceInfo);

    void sendNavSearchResult(NavSearchResult navSearchResult, CRPNavSearchResultCallback callback);

    void sendNavAudioFrame(AudioFrame audioFrame);

    void setNavSessionCtrlListener(CRPNavSessionCtrlListener listener);

    void setNavAudioFrameListener(CRPNavAudioFrameListener listener);

    /**
     * There are three OTA paths. startOta has a file-less overload and a File one, and abortOta
     * ends it. startVisionOta and startAllWinnerOta each start from a File, with a resume method
     * that takes only the listener and an abort method. Every start and resume reports through a
     * CRPOtaListener.
     */
    void startOta(CRPOtaListener listener);

    void startOta(File file, CRPOtaListener listener);

    void abortOta();

    void startVisionOta(File file, CRPOtaListener listener);

    void resumeVisionOta(CRPOtaListener listener);

    void abortVisionOta();

    void startAllWinnerOta(File file, CRPOtaListener listener);

    void resumeAllWinnerOta(CRPOtaListener listener);

    void abortAllWinnerOta();

    /**
     * pauseTranslation and stopTranslation come with and without a CRPCommandCallback;
     * startTranslation exists only with one.
     */
    void pauseTranslation();

    void setTranslationListener(CRPTranslationListener listener);

    void stopTranslation();

    void startTranslation(CRPCommandCallback callback);

    void stopTranslation(CRPCommandCallback callback);

    void pauseTranslation(CRPCommandCallback callback);

    void setConnectionStateListener(CRPBleConnectionStateListener listener);

    void setAiMemoryReminderTriggerListener(CRPAIMemoryReminderTriggerListener listener);

    void setAllWinnerTemperatureChangeListener(CRPAllWinnerTemperatureChangeListener listener);

    void sendVoiceWakeUpState(boolean enable);

    void sendWearCheckState(boolean enable);

    void setDeviceRemoveListener(CRPDeviceRemoveListener listener);

    /**
     * One overload adds a TeleprompterFileTransferMeta; both forms, and sendUiFile, report through
     * a CRPFileTransListener.
     */
    void sendTeleprompterFile(File file, CRPFileTransListener listener);

    void sendTeleprompterFile(File file, TeleprompterFileTransferMeta meta, CRPFileTransListener listener);

    void sendUiFile(File uiFile, CRPFileTransListener listener);

    void setTeleprompterListener(CRPTeleprompterListener listener);

    void setWearStateChangeListener(CRPWearStateChangeListener listener);

    void setAiDialogueListener(CRPAiDialogueListener listener);

    void queryNewMediaFile();

    void setMediaFileChangeListener(CRPMediaFileChangeListener listener);

    /**
     * downloadMediaFile and downloadLogFile both answer through CRPFileDownloadCallback; only the
     * media download has a cancel method here.
     */
    void downloadMediaFile(CRPFileDownloadCallback callback);

    void cancelMediaFileDownload();

    void downloadLogFile(CRPFileDownloadCallback callback);

    /**
     * FirmwareVersionChecker.check takes these same two types. There the callback gets
     * onLatestVersion or onNewVersion on the main thread, and a missing server URL or a failed
     * request calls neither.
     */
    void checkFirmwareVersion(CRPFirmwareRequestInfo checkInfo, CRPNewFirmwareVersionCallback callback);

    void removeBond(CRPCommandCallback callback);
}
