/*
 * Callback interface that receives the AI button mode as one integer.
 */
package com.dravelio.glasses.conn.callback;

public interface CRPAiButtonModeCallback {
    void onAiButtonMode(int mode);
}
