/*
 * Singleton that decodes teleprompter Opus audio frames and delivers PCM to a weakly held listener
 * through TeleprompterAudioCallback. The OpusManager is created on the first non-empty frame. The
 * decode stream starts on demand and is stopped when playback pauses or ends. All decoder calls
 * run under one private lock, so a stop cannot interleave with a start or a write.
 */
package com.dravelio.media;

import com.jieli.jl_audio_decode.exceptions.OpusException;
import com.jieli.jl_audio_decode.opus.OpusManager;
import com.dravelio.glasses.conn.listener.CRPTeleprompterListener;
import com.dravelio.glasses.conn.protos.AudioFrame;
import com.dravelio.glasses.conn.protos.TelePlayStateInfo;
import com.dravelio.glasses.util.BleLog;

import java.lang.ref.WeakReference;

public class TeleprompterAudioDecoder {

    /**
     * Held weakly so the decoder does not keep the listener alive. It is volatile so that the
     * callback reads the latest reference without taking the lock.
     */
    public volatile WeakReference<CRPTeleprompterListener> listenerRef;

    public volatile OpusManager opusManager;

    public final Object lock = new Object();

    public static class InstanceHolder {
        public static final TeleprompterAudioDecoder sInstance = new TeleprompterAudioDecoder();
    }

    public static TeleprompterAudioDecoder getInstance() {
        return InstanceHolder.sInstance;
    }

    public void setListener(CRPTeleprompterListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    public void clearListener() {
        this.listenerRef = null;
    }

    public void handleAudioFrame(AudioFrame audioFrame) {
        if (audioFrame == null || audioFrame.getData().isEmpty()) {
            BleLog.e("TeleprompterAudioDecoder", "onAudioFrame: audio data is empty");
            return;
        }

        // This is double-checked creation. The volatile field lets the common path skip the lock,
        // and the second check keeps two threads from each creating a manager. If construction
        // fails, the field stays null, this frame is dropped, and the next frame tries again.
        if (opusManager == null) {
            synchronized (lock) {
                if (opusManager == null) {
                    try {
                        opusManager = new OpusManager();
                    } catch (OpusException e) {
                        BleLog.e("TeleprompterAudioDecoder", "OpusManager init failed: " + e.getMessage());
                    }
                }
            }
        }

        if (opusManager != null) {
            synchronized (lock) {
                if (!opusManager.isDecodeStream()) {
                    opusManager.startDecodeStream(new TeleprompterAudioCallback(TeleprompterAudioDecoder.this));
                }
                byte[] data = audioFrame.getData().toByteArray();
                opusManager.writeAudioStream(data);
            }
        }
    }

    public void stopDecoding() {
        synchronized (lock) {
            if (opusManager != null) {
                opusManager.stopDecodeStream();
            }
        }
    }

    // 暂停或结束时停止解码
    public void handleActiveType(TelePlayStateInfo.TeleActiveType type) {
        // Any other state returns without touching the decoder, so the stream continues across
        // those changes.
        if (type != TelePlayStateInfo.TeleActiveType.Pause && type != TelePlayStateInfo.TeleActiveType.End) {
            return;
        }
        stopDecoding();
    }
}
