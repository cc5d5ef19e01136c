/*
 * Events of one batch download (HttpHelper.downloadAllWith): progress of the running file, the
 * final failure code, each finished file, and the end of the whole batch.
 */
package com.dravelio.download2;

import java.io.File;

public interface CompletionCallback {
    void onProgress(int percent, int speed);

    void onFail(int code);

    void onFileDownloaded(File file);

    void onAllDownloaded();
}
