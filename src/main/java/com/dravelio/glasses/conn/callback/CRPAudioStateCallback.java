/*
 * Callback that receives one CRPAudioStateInfo describing the audio state.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.bean.CRPAudioStateInfo;

public interface CRPAudioStateCallback {
    void onAudioState(CRPAudioStateInfo info);
}
