/*
 * Listener handed each AudioFrame as it arrives, one call per frame.
 */
package com.dravelio.glasses.conn.listener;

import com.dravelio.glasses.conn.protos.AudioFrame;

public interface CRPNavAudioFrameListener {
    void onNavAudioFrame(AudioFrame frame);
}
