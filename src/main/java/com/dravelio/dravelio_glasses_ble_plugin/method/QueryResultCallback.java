/*
 * Turns the replies to the glasses' device-id, video-config, audio-state and wear-check queries
 * into the answer for one Flutter method call. Each callback converts its value to a plain value
 * or a string-keyed map and passes it to result.success.
 */
package com.dravelio.dravelio_glasses_ble_plugin.method;

import com.dravelio.glasses.conn.bean.CRPAudioStateInfo;
import com.dravelio.glasses.conn.callback.CRPAudioStateCallback;
import com.dravelio.glasses.conn.callback.CRPDeviceIdCallback;
import com.dravelio.glasses.conn.callback.CRPVideoConfigCallback;
import com.dravelio.glasses.conn.callback.CRPWearCheckCallback;
import com.dravelio.glasses.conn.protos.VideoConfig;
import com.dravelio.dravelio_glasses_ble_plugin.common.MyLog;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public final class QueryResultCallback implements CRPDeviceIdCallback, CRPVideoConfigCallback,
        CRPAudioStateCallback, CRPWearCheckCallback {

    public final GlassesMethodHandler handler;
    /**
     * Every callback completes this reply, and a Flutter Result is meant to be answered once, so
     * an instance should not be reused across calls.
     */
    public final MethodChannel.Result result;

    public QueryResultCallback(GlassesMethodHandler handler, MethodChannel.Result result) {
        this.handler = handler;
        this.result = result;
    }

    @Override
    public void onDeviceId(String deviceId) {
        this.result.success(deviceId);
        MyLog.d("GlassesMethod", "onDeviceId: " + deviceId);
    }

    @Override
    public void onVideoConfig(VideoConfig videoConfig) {
        MyLog.d("GlassesMethod", "queryVideoConfig");
        HashMap<String, Object> configMap = new HashMap<>();
        // Only the maximum duration reaches Dart, under the key maxDuration; any other video
        // config fields are not copied into the map.
        configMap.put("maxDuration", videoConfig.getMaxDuration());
        MyLog.d("GlassesMethod", "queryVideoConfig: configMap: " + configMap);
        this.result.success(configMap);
    }

    @Override
    public void onAudioState(CRPAudioStateInfo crpAudioStateInfo) {
        MyLog.d("GlassesMethod", "queryAudioState: " + crpAudioStateInfo);
        HashMap<String, Object> stateMap = new HashMap<>();
        // The recording flag becomes an int, so a recording device yields type 1 with totalTime
        // set to the duration, and an idle one yields type 0.
        stateMap.put("type", crpAudioStateInfo.isRecording() ? 1 : 0);
        stateMap.put("totalTime", crpAudioStateInfo.getDuration());
        this.result.success(stateMap);
    }

    @Override
    public void onWearCheckState(boolean on) {
        MyLog.d("GlassesMethod", "onWearCheckState:" + on);
        this.result.success(on);
    }
}
