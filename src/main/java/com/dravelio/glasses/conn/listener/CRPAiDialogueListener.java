/*
 * Listener for an AI dialogue: its start and stop, its audio bytes and image files, and its
 * intention.
 */
package com.dravelio.glasses.conn.listener;

import com.dravelio.glasses.conn.protos.AiDialogueIntention;
import java.io.File;

public interface CRPAiDialogueListener {
    void onDialogueAudioChange(byte[] data);
    void onDialogueImageChange(File file);
    void onDialogueStart();
    void onDialogueStop(boolean stop);
    /**
     * The empty default lets implementers ignore intentions and override only the other events.
     */
    default void onDialogueIntention(AiDialogueIntention intention) {
    }
}
