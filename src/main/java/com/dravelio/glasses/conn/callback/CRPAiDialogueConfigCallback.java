/*
 * Callback that is handed one AiDialogueConfig value when it is reported.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.protos.AiDialogueConfig;

public interface CRPAiDialogueConfigCallback {
    void onAiDialogueConfig(AiDialogueConfig config);
}
