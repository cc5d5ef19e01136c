/*
 * Listener for one file transfer: start, integer progress, completion, or an error code.
 */
package com.dravelio.glasses.conn.listener;

public interface CRPFileTransListener {
    void onStarting();
    void onProgressChanged(int progress);
    void onCompleted();
    void onError(int code);
}
