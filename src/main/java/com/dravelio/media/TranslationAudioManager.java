/*
 * Singleton that decodes translation audio. Each Opus frame that arrives while a listener is set
 * is written to a shared OpusManager stream. The stream starts lazily and delivers PCM through
 * TranslationAudioCallback. clear ends the stream, so the next frame starts a new one.
 */
package com.dravelio.media;

import com.jieli.jl_audio_decode.exceptions.OpusException;
import com.jieli.jl_audio_decode.opus.OpusManager;
import com.dravelio.glasses.conn.listener.CRPTranslationListener;
import com.dravelio.glasses.conn.protos.AudioFrame;
import com.dravelio.glasses.util.BleLog;

public class TranslationAudioManager {
    public CRPTranslationListener translationListener;
    public OpusManager opusManager;

    public static class InstanceHolder {
        public static final TranslationAudioManager sInstance = new TranslationAudioManager();
        static {
            try {
                sInstance.opusManager = new OpusManager();
            } catch (OpusException e) {
                e.printStackTrace();
            }
        }
    }

    public static TranslationAudioManager getInstance() {
        return InstanceHolder.sInstance;
    }

    public void setListener(CRPTranslationListener listener) {
        this.translationListener = listener;
    }

    public void handleAudioFrame(AudioFrame audioFrame) {
        // Frames are dropped entirely while no listener is set, so no stream is started for audio
        // that nothing consumes; likewise when no decoder could be created.
        if (translationListener != null && opusManager != null) {
            BleLog.d("frameIndex: " + audioFrame.getFrameIndex());
            // The start is checked under the instance lock, so concurrent first frames open only
            // one stream.
            synchronized (this) {
                if (!opusManager.isDecodeStream()) {
                    BleLog.d("start audio decode");
                    opusManager.startDecodeStream(new TranslationAudioCallback(TranslationAudioManager.this));
                }
            }
            byte[] data = audioFrame.getData().toByteArray();
            opusManager.writeAudioStream(data);
        }
    }

    public void clear() {
        if (opusManager != null) {
            opusManager.stopDecodeStream();
        }
    }
}
