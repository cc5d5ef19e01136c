/*
 * Forwards PCM chunks decoded from the teleprompter Opus stream to the listener held by
 * TeleprompterAudioDecoder, and logs stream start, completion and errors under the decoder's tag.
 */
package com.dravelio.media;

import com.jieli.jl_audio_decode.callback.OnDecodeStreamCallback;
import com.dravelio.glasses.conn.listener.CRPTeleprompterListener;
import com.dravelio.glasses.util.BleLog;

class TeleprompterAudioCallback implements OnDecodeStreamCallback {
    public final TeleprompterAudioDecoder decoder;

    public TeleprompterAudioCallback(TeleprompterAudioDecoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public void onDecodeStream(byte[] pcmData) {
        // The listener is held weakly and may be cleared at any time, so both a null reference and
        // a collected listener cause the chunk to be dropped.
        CRPTeleprompterListener listener = null;
        if (decoder.listenerRef != null) {
            listener = decoder.listenerRef.get();
        }
        if (listener != null) {
            listener.onTeleprompterAudio(pcmData);
        }
    }

    @Override
    public void onStart() {
        BleLog.d("TeleprompterAudioDecoder", "decode stream started");
    }

    @Override
    public void onComplete(String outputPcmPath) {
        BleLog.d("TeleprompterAudioDecoder", "decode stream completed: " + outputPcmPath);
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        BleLog.e("TeleprompterAudioDecoder", "decode stream error: code=" + errorCode + ", message=" + errorMsg);
    }
}
