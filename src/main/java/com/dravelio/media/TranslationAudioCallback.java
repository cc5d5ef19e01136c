/*
 * Receives PCM chunks decoded from the translation Opus stream and passes each one to the
 * translation listener currently set on TranslationAudioManager; start, completion and error
 * events are only logged.
 */
package com.dravelio.media;

import com.jieli.jl_audio_decode.callback.OnDecodeStreamCallback;
import com.dravelio.glasses.conn.listener.CRPTranslationListener;
import com.dravelio.glasses.util.BleLog;

class TranslationAudioCallback implements OnDecodeStreamCallback {
    public final TranslationAudioManager manager;

    public TranslationAudioCallback(TranslationAudioManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDecodeStream(byte[] pcmData) {
        // The listener is read for every chunk, so clearing it stops delivery without stopping the
        // decoder.
        CRPTranslationListener listener = manager.translationListener;
        if (listener != null) {
            listener.onAudioChange(pcmData);
        }
    }

    @Override
    public void onStart() {
        BleLog.d("decode start");
    }

    @Override
    public void onComplete(String outputPcmPath) {
        BleLog.d("decode complete: " + outputPcmPath);
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        BleLog.e("decode error: " + errorMsg + ", code: " + errorCode);
    }
}
