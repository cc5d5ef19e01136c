/*
 * Singleton that routes AI dialogue traffic from the glasses to one CRPAiDialogueListener.
 * Intention messages are passed straight through. Opus audio frames are fed into a shared
 * OpusManager stream decoder, whose PCM output reaches the listener through DialogueAudioCallback.
 * Audio control messages end the stream. The holder's static block also registers a
 * PhotoFrameReceiver callback, so finished photos reach the same listener through
 * onDialogueImageChange, and a CRPAiDialogueListener2 also through onImageFileChange. The first
 * frame starts the decode stream, and after AudioStop or AudioCancel the next frame starts a new
 * one.
 */
package com.dravelio.media;

import com.jieli.jl_audio_decode.exceptions.OpusException;
import com.jieli.jl_audio_decode.opus.OpusManager;
import com.dravelio.glasses.conn.listener.CRPAiDialogueListener;
import com.dravelio.glasses.conn.listener.CRPAiDialogueListener2;
import com.dravelio.glasses.conn.protos.AiDialogueIntention;
import com.dravelio.glasses.conn.protos.AudioCtrl;
import com.dravelio.glasses.conn.protos.AudioFrame;
import com.dravelio.glasses.util.BleLog;

public class DialogueAudioManager {
    public CRPAiDialogueListener dialogueListener;
    public OpusManager opusManager;

    public static class InstanceHolder {
        public static final DialogueAudioManager sInstance = new DialogueAudioManager();
        static {
            try {
                // Created once, when the holder class loads; if construction throws, the exception
                // is only printed and audio frames are dropped.
                sInstance.opusManager = new OpusManager();
            } catch (OpusException e) {
                e.printStackTrace();
            }
            PhotoFrameReceiver.getInstance().setCallback(photo -> {
                CRPAiDialogueListener listener = sInstance.dialogueListener;
                if (listener != null) {
                    listener.onDialogueImageChange(photo);
                }
                if (listener != null &&
                        listener instanceof CRPAiDialogueListener2) {
                    ((CRPAiDialogueListener2) listener).onImageFileChange(photo);
                }
            });
        }
    }

    public static DialogueAudioManager getInstance() {
        return InstanceHolder.sInstance;
    }

    public void setListener(CRPAiDialogueListener dialogueListener) {
        this.dialogueListener = dialogueListener;
    }

    public void dispatchIntention(AiDialogueIntention intention) {
        CRPAiDialogueListener listener = dialogueListener;
        if (listener != null) {
            listener.onDialogueIntention(intention);
        }
    }

    public void handleAudioFrame(AudioFrame audioFrame) {
        CRPAiDialogueListener listener = dialogueListener;
        // Without a decoder (its construction failed) frames are dropped like with no listener.
        if (listener != null && opusManager != null) {
            BleLog.d("frameIndex: " + audioFrame.getFrameIndex());
            synchronized (this) {
                // Checking and starting happen under the instance lock, so concurrent first frames
                // start only one decode stream and fire onDialogueStart once.
                if (!opusManager.isDecodeStream()) {
                    BleLog.d("start audio decode");
                    listener.onDialogueStart();
                    opusManager.startDecodeStream(new DialogueAudioCallback(DialogueAudioManager.this));
                }
            }
            byte[] data = audioFrame.getData().toByteArray();
            opusManager.writeAudioStream(data);
        }
    }

    public void handleAudioCtrl(AudioCtrl audioCtrl) {
        BleLog.d("audioCtrl: " + audioCtrl.toString());
        switch (audioCtrl.getAction()) {
            case AudioCancel:
            case AudioStop: {
                // The stream is stopped even when no listener is set, so the next frame opens a
                // fresh stream and reports a fresh onDialogueStart.
                if (opusManager != null) {
                    opusManager.stopDecodeStream();
                }
                // AudioCancel 回调 true，AudioStop 回调 false
                boolean success = AudioCtrl.AudioAction.AudioCancel == audioCtrl.getAction();
                CRPAiDialogueListener listener = dialogueListener;
                if (listener != null) {
                    listener.onDialogueStop(success);
                }
            }
            default:
        }
    }
}
