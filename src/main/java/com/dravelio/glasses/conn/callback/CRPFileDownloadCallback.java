/*
 * File download events: start, progress counts, speed, each file's path, the folder with all
 * files, success, or a failure code.
 */
package com.dravelio.glasses.conn.callback;

import java.util.List;

public interface CRPFileDownloadCallback {
    void onStart();
    void onSuccess();
    void onFail(int code);
    void onProgress(int total, int completed, int progress);
    void onDownloadSpeed(int speed);
    void onFileDownloaded(String path);
    void onAllFilesDownloaded(String dir, List<String> files);
}
