/*
 * Forwards AI dialogue callbacks from the glasses connection to this handler's event channel. One
 * listener turns each callback into a fresh map keyed by dataType and posts an AiDialogueEmitTask
 * to the main looper, so no state is shared between events.
 */
package com.dravelio.dravelio_glasses_ble_plugin.event;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.dravelio.glasses.conn.CRPBleConnection;
import com.dravelio.glasses.conn.listener.CRPAiDialogueListener;
import com.dravelio.dravelio_glasses_ble_plugin.base.BaseConnectionEventChannelHandler;
import com.dravelio.dravelio_glasses_ble_plugin.common.MyLog;

import java.io.File;
import java.util.HashMap;

public class AiDialogueHandler extends BaseConnectionEventChannelHandler {

    /**
     * Shared instance that ConnEveChlRegister registers, so the listener set here and the channel
     * it emits to belong to the same handler.
     */
    public static final AiDialogueHandler instance = new AiDialogueHandler();

    public static AiDialogueHandler getInstance() {
        return instance;
    }

    @Override
    public void setConnListener(CRPBleConnection connection) {
        MyLog.d("AiDialogueHandler", "setConnListener");
        connection.setAiDialogueListener(new CRPAiDialogueListener() {
            @Override
            public void onDialogueAudioChange(byte[] pcm) {
                MyLog.d("AiDialogueHandler", "onDialogueAudioChange len："+ pcm.length);
                HashMap<String,Object> dictMap = new HashMap<>();
                dictMap.put("dataType",2);
                // PCM bytes are sent as Base64 with no line breaks, and pcmSize holds the raw byte
                // count rather than the encoded length: 160 bytes give pcmSize 160 and a
                // 216-character string.
                dictMap.put("pcmData", Base64.encodeToString(pcm,Base64.NO_WRAP));
                dictMap.put("pcmSize", pcm.length);

                // The task takes the handler itself, whose sink it reads. The last argument
                // differs per callback: 0 for audio, 1 for image, 3 for start and 2 for stop.
                new Handler(Looper.getMainLooper()).post(new AiDialogueEmitTask(AiDialogueHandler.this, dictMap, 0));
            }

            @Override
            public void onDialogueImageChange(File file) {
                MyLog.d("AiDialogueHandler", "onDialogueImageChange file："+ file.getAbsolutePath());
                HashMap<String,Object> dictMap = new HashMap<>();
                dictMap.put("dataType",3);
                dictMap.put("imagePath", file.getAbsolutePath());
                new Handler(Looper.getMainLooper()).post(new AiDialogueEmitTask(AiDialogueHandler.this, dictMap, 1));
            }

            @Override
            public void onDialogueStart() {
                MyLog.d("AiDialogueHandler", "onDialogueStart");

                HashMap<String,Object> dictMap = new HashMap<>();
                dictMap.put("dataType",1);
                dictMap.put("status", 1);
                new Handler(Looper.getMainLooper()).post(new AiDialogueEmitTask(AiDialogueHandler.this, dictMap, 3));
            }

            @Override
            public void onDialogueStop(boolean state) {
                MyLog.d("AiDialogueHandler", "onDialogueStop state："+ state);
                HashMap<String,Object> dictMap = new HashMap<>();
                dictMap.put("dataType",1);
                // Stop reports status 2 when state is true and 0 when it is false, while start
                // always reports 1, so status 1 can only come from onDialogueStart.
                dictMap.put("status", state ? 2 : 0);
                new Handler(Looper.getMainLooper()).post(new AiDialogueEmitTask(AiDialogueHandler.this, dictMap, 2));
            }
        });
    }

}
