/*
 * Teleprompter listener: handed its TeleInfo settings, its TelePlayStateInfo play state, and raw
 * audio bytes as they arrive.
 */
package com.dravelio.glasses.conn.listener;

import com.dravelio.glasses.conn.protos.TeleInfo;
import com.dravelio.glasses.conn.protos.TelePlayStateInfo;

public interface CRPTeleprompterListener {
    void onTeleprompterConfig(TeleInfo info);
    void onTeleprompterState(TelePlayStateInfo info);
    void onTeleprompterAudio(byte[] data);
}
