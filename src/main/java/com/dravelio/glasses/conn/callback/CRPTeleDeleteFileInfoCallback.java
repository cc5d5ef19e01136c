/*
 * Callback that receives one TeleDeleteFileInfo about a file deletion state.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.protos.TeleDeleteFileInfo;

public interface CRPTeleDeleteFileInfoCallback {
    void onTeleDeleteFileInfoState(TeleDeleteFileInfo info);
}
