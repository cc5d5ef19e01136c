/*
 * Events of one file download (HttpHelper.startDownload): the finished temp file, a failure code
 * (2 I/O, 3 unsuccessful response, 6 low storage), and progress in percent with the speed.
 */
package com.dravelio.download2;

import java.io.File;

public interface DownloadListener {
    void onDownloaded(File file);

    void onFail(int code);

    void onProgress(int percent, int speedBps);
}
