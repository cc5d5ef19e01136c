/*
 * Handles the outcome of one file download within a list of URLs. On success it moves the finished
 * file into place and chains on to the next entry; on failure it retries the same entry. The retry
 * count lives in a one-element array passed unchanged to every following download, so retries are
 * counted across the whole sequence rather than per file.
 */
package com.dravelio.download2;

import com.dravelio.glasses.util.BleLog;
import com.dravelio.file.FileCopier;

import okhttp3.OkHttpClient;

import java.io.File;
import java.util.List;

class RetryingDownloadListener implements DownloadListener {
  public final NamedFile fileInfo;
  public final File targetFile;
  public final CompletionCallback listener;
  public final OkHttpClient client;
  public final List urls;
  public final int index;
  public final int[] retryCounter;
  public final CancelToken cancelToken;
  public final int fileCount;

  public RetryingDownloadListener(
          NamedFile fileInfo,
          File targetFile,
          CompletionCallback listener,
          OkHttpClient client,
          List urls,
          int index,
          int[] retryCounter,
          CancelToken cancelToken,
          int fileCount
  ) {
    this.fileInfo = fileInfo;
    this.targetFile = targetFile;
    this.listener = listener;
    this.client = client;
    this.urls = urls;
    this.index = index;
    this.retryCounter = retryCounter;
    this.cancelToken = cancelToken;
    this.fileCount = fileCount;
  }

  @Override
  public void onDownloaded(File tempFile) {
    BleLog.d("Downloaded file: " + tempFile.getPath());
    FileCopier.copy(tempFile, fileInfo.file);
    targetFile.delete();

    listener.onFileDownloaded(fileInfo.file);
    // Continues with the next entry (index + 1) using the same counter, callback and cancel
    // token.
    HttpHelper.downloadAt(client, urls, index + 1, retryCounter, listener, cancelToken);
  }

  @Override
  public void onFail(int code) {
    BleLog.d("Downloaded file: " + "fail");
    // After cancellation it returns before retrying, reporting failure or deleting the partial
    // target file.
    if (HttpHelper.isCancelled(cancelToken)) return;

    // The partial file is deleted before a retry starts, since the retry writes the same file.
    if (targetFile.exists()) {
      boolean result = targetFile.delete();
      BleLog.d("Delete file: " + targetFile.getPath() + ", result: " + result);
    }

    // Counter values 0 to 4 allow another try, so there are five retries in total before onFail
    // reaches the listener.
    if (retryCounter[0] < 5) {
      ++retryCounter[0];
      HttpHelper.downloadAt(client, urls, index, retryCounter, listener, cancelToken);
    } else {
      listener.onFail(code);
    }
  }

  @Override
  public void onProgress(int percent, int speed) {

    // 每个文件占 100%，前面已完成 index 个文件
    int baseProgress = index * 100 / fileCount;
    int current = percent / fileCount;
    int total = baseProgress + current;

    listener.onProgress(total, speed);
  }
}
