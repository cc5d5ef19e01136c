/*
 * Callback told, as one boolean, whether voice wake-up is on.
 */
package com.dravelio.glasses.conn.callback;

public interface CRPVoiceWakeUpCallback {
    void onVoiceWakeUpState(boolean on);
}
