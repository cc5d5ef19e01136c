/*
 * Receives decoded PCM from the Opus stream decoder and forwards each chunk to the dialogue
 * listener currently set on the owning DialogueAudioManager; start, completion and error events
 * are only logged.
 */
package com.dravelio.media;

import com.jieli.jl_audio_decode.callback.OnDecodeStreamCallback;
import com.dravelio.glasses.conn.listener.CRPAiDialogueListener;
import com.dravelio.glasses.util.BleLog;

class DialogueAudioCallback implements OnDecodeStreamCallback {
    public final DialogueAudioManager manager;

    public DialogueAudioCallback(DialogueAudioManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDecodeStream(byte[] pcmData) {
        // The listener is read again for every chunk, so replacing or clearing it mid-stream takes
        // effect on the next chunk.
        CRPAiDialogueListener listener = manager.dialogueListener;
        if (listener != null) {
            listener.onDialogueAudioChange(pcmData);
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
