/*
 * One adapter class implements many unrelated callback interfaces, and each instance holds a
 * single target whose runtime type depends on which callback it was created for. Each callback
 * method casts target to the type it needs, so an instance registered for the wrong callback fails
 * with a ClassCastException. Device events (battery, running status, media file counts,
 * translation audio) become payloads that are posted to the main looper through HandlerEmitTask.
 * Each kind of event passes its own integer code with its payload. Other callbacks forward a value
 * or a result to the target object.
 */
package app.events;

import android.os.Handler;
import android.os.Looper;

import com.dravelio.glasses.conn.CRPBleConnection;
import com.dravelio.glasses.conn.bean.CRPMediaFileInfo;
import com.dravelio.glasses.conn.callback.CRPVoiceWakeUpCallback;
import com.dravelio.glasses.conn.listener.CRPAiDialogueListener;
import com.dravelio.glasses.conn.listener.CRPBatteryListener;
import com.dravelio.glasses.conn.listener.CRPFeatureStateListener;
import com.dravelio.glasses.conn.listener.CRPMediaFileChangeListener;
import com.dravelio.glasses.conn.listener.CRPTranslationListener;
import com.dravelio.glasses.conn.protos.BatteryInfo;
import com.dravelio.glasses.conn.protos.RunningStatus;
import com.dravelio.dravelio_glasses_ble_plugin.common.GsonUtils;
import com.dravelio.dravelio_glasses_ble_plugin.common.MediaSyncDebugTracker;
import com.dravelio.dravelio_glasses_ble_plugin.common.MyLog;
import com.dravelio.dravelio_glasses_ble_plugin.conncet.DeviceConnectHelper;
import com.dravelio.dravelio_glasses_ble_plugin.event.DeviceBatteryHandler;
import com.dravelio.dravelio_glasses_ble_plugin.event.HandlerEmitTask;
import com.dravelio.dravelio_glasses_ble_plugin.event.MediaFileHandler;
import com.dravelio.dravelio_glasses_ble_plugin.event.RunningStatusHandler;
import com.dravelio.dravelio_glasses_ble_plugin.event.TranslationAudioHandler;
import com.dravelio.dravelio_glasses_ble_plugin.method.ConnectionMethodHandler;
import com.dravelio.dravelio_glasses_ble_plugin.model.DeviceBatteryBean;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.io.File;
import java.util.HashMap;

public final class ListenerAdapter implements com.dravelio.media.PhotoFrameReceiver.PhotoCallback, Function, CRPBatteryListener, CRPMediaFileChangeListener,
        CRPFeatureStateListener, CRPTranslationListener, Consumer, CRPVoiceWakeUpCallback {
    public final Object target;

    // ===================== 具体实现 =====================

    @Override
    public void onPhotoSaved(File file) {
        // Target must be a DialogueAudioManager here. The saved photo reaches its dialogue
        // listener only when one is set; otherwise the file is dropped without logging.
        CRPAiDialogueListener dialogueListener = ((com.dravelio.media.DialogueAudioManager) target).dialogueListener;
        if (dialogueListener != null) {
            dialogueListener.onDialogueImageChange(file);
        }
    }

    @Override
    public void accept(Object obj) {
        // Obj is the error from a failed reconnect.
        Throwable error = (Throwable) obj;
        ConnectionMethodHandler connectionMethodHandler = (ConnectionMethodHandler) target;
        MyLog.e("ConnectionMethod", "reConnectDevice failed: " + error.getMessage(), error);
        // Resetting the connecting flag after logging means the handler no longer reports a
        // reconnect in progress.
        connectionMethodHandler.connecting.set(false);
    }

    @Override
    public Object apply(Object obj) {
        // Target is the device address string stored by the two-argument constructor, used only in
        // log lines.
        String address = (String) target;
        CRPBleConnection crpBleConnection = (CRPBleConnection) obj;
        // A null connection is turned into an error source wrapping an exception instead of a
        // source emitting null, so the failure shows up downstream as an error.
        if (crpBleConnection != null) {
            MyLog.d("DeviceConnectHelper", "getConnectObservable success, address=" + address);
            return Observable.just(crpBleConnection);
        }
        MyLog.w("DeviceConnectHelper", "getConnectObservable failed: connection is null, address=" + address);
        return Observable.error(new Exception("Ble connection returned null"));
    }

    @Override
    public void onAudioChange(byte[] audioData) {
        // Emission goes through the target handler.
        TranslationAudioHandler handler = (TranslationAudioHandler) target;
        MyLog.d("TranslationAudioHandler", "onAudioChange len：" + audioData.length);
        // A new main-looper Handler is created on every call, and the raw bytes are passed on
        // unchanged with code 5.
        new Handler(Looper.getMainLooper()).post(new HandlerEmitTask(handler, audioData, 5));
    }

    @Override
    public void onBatteryChange(BatteryInfo batteryInfo) {
        DeviceBatteryHandler handler = (DeviceBatteryHandler) target;
        MyLog.i(handler.tag, "onBatteryChange: " + batteryInfo);
        // Battery level and charging flag are copied into a DeviceBatteryBean and serialized with
        // Gson, so this event carries a JSON string, not a map. It is posted with code 1.
        String json = GsonUtils.get().toJson(new DeviceBatteryBean(batteryInfo.getLvl(), batteryInfo.getCharging()));
        new Handler(Looper.getMainLooper()).post(new HandlerEmitTask(handler, json, 1));
    }

    @Override
    public void onFeatureStateChanged(RunningStatus runningStatus) {
        RunningStatusHandler handler = (RunningStatusHandler) target;
        MyLog.d("RunningStatusHandler", "runningStatus:" + runningStatus.toString());
        // The sink check happens before the payload is built, so nothing is allocated or posted
        // when no listener is attached.
        if (handler.eventSink == null) {
            MyLog.w("RunningStatusHandler", "runningStatus eventSink is null, skip emit");
            return;
        }
        // Each status flag is copied under a fixed string key, plus a local timestamp in
        // milliseconds. The map is posted with code 4.
        HashMap<String, Object> payload = new HashMap<>();
        payload.put("takePicture", runningStatus.getTakePicture());
        payload.put("aiVisual", runningStatus.getAiVisual());
        payload.put("audioRecording", runningStatus.getAudioRecording());
        payload.put("videoRecording", runningStatus.getVideoRecording());
        payload.put("fileSync", runningStatus.getFileSync());
        payload.put("livingMode", runningStatus.getLivingMode());
        payload.put("slaveActive", runningStatus.getSlaveActive());
        payload.put("simuInterpretation", runningStatus.getSimuInterpretation());
        payload.put("aiDialogue", runningStatus.getAiDialogue());
        payload.put("slaveOta", runningStatus.getSlaveOta());
        payload.put("jieliOta", runningStatus.getJieliOta());
        payload.put("timestamp", System.currentTimeMillis());
        new Handler(Looper.getMainLooper()).post(new HandlerEmitTask(handler, payload, 4));
    }

    @Override
    public void onNewMediaFileChanged(CRPMediaFileInfo crpMediaFileInfo) {
        MediaFileHandler handler = (MediaFileHandler) target;
        MyLog.d("MediaFileHandler", "onNewMediaFileChanged: crpMediaFileInfo: " + crpMediaFileInfo);
        // Both a missing sink and a null info end the call early; only the null-info case is
        // logged.
        if (handler.eventSink == null) {
            return;
        }
        if (crpMediaFileInfo == null) {
            MyLog.w("MediaFileHandler", "onNewMediaFileChanged: crpMediaFileInfo is null");
            return;
        }
        HashMap<String, Object> countPayload = new HashMap<>();
        // Total is the sum of the three counts: 3 photos, 1 video and 0 audio give total 4,
        // picture 3, video 1, audio 0.
        countPayload.put("total", crpMediaFileInfo.getPhotoCount() + crpMediaFileInfo.getVideoCount() + crpMediaFileInfo.getAudioCount());
        countPayload.put("picture", crpMediaFileInfo.getPhotoCount());
        countPayload.put("video", crpMediaFileInfo.getVideoCount());
        countPayload.put("audio", crpMediaFileInfo.getAudioCount());
        countPayload.put("reason", "change");
        countPayload.put("timestamp", System.currentTimeMillis());
        // The current download session id from MediaSyncDebugTracker is attached so this count
        // event can be matched to a sync session in the logs. The map is posted with code 3.
        countPayload.put("debugSessionId", MediaSyncDebugTracker.getDownloadSessionId());
        MyLog.d("MediaFileHandler", "onNewMediaFileChanged parsed countPayload=" + countPayload + ", " + MediaSyncDebugTracker.snapshot());
        new Handler(Looper.getMainLooper()).post(new HandlerEmitTask(handler, countPayload, 3));
    }

    /**
     * Target is a MethodChannel.Result, and the wake-up state is returned to it as the success
     * value.
     */
    @Override
    public void onVoiceWakeUpState(boolean on) {
        ((io.flutter.plugin.common.MethodChannel.Result) target).success(on);
    }

    // ===================== 构造函数 =====================

    public ListenerAdapter(DeviceConnectHelper deviceConnectHelper, String address) {
        // Only the address is kept as target, for apply; the helper argument is not stored.
        target = address;
    }

    /**
     * The caller picks a target whose type matches the callback this instance will be registered
     * for.
     */
    public ListenerAdapter(Object target) {
        this.target = target;
    }
}
