/*
 * OTA update events: download start and completion, update start, progress, completion, abort, and
 * errors with code and message.
 */
package com.dravelio.glasses.conn.listener;

public interface CRPOtaListener {
    void onDownloadStarting();
    void onDownloadComplete();
    void onProgressStarting();
    void onProgressChanged(int progress);
    void onCompleted();
    void onAborted();
    void onError(int code, String msg);
}
