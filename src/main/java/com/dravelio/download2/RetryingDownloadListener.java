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
  public final int attempt;
  public final int[] retryCounter;
  public final CancelToken cancelToken;
  public final int totalBytes;

  public RetryingDownloadListener(
          NamedFile fileInfo,
          File targetFile,
          CompletionCallback listener,
          OkHttpClient client,
          List urls,
          int attempt,
          int[] retryCounter,
          CancelToken cancelToken,
          int totalBytes
  ) {
    this.fileInfo = fileInfo;
    this.targetFile = targetFile;
    this.listener = listener;
    this.client = client;
    this.urls = urls;
    this.attempt = attempt;
    this.retryCounter = retryCounter;
    this.cancelToken = cancelToken;
    this.totalBytes = totalBytes;
  }

  @Override
  public void onDownloaded(File tempFile) {
    BleLog.d("Downloaded file: " + tempFile.getPath());
    FileCopier.copy(tempFile, fileInfo.file);
    targetFile.delete();

    listener.onFileDownloaded(fileInfo.file);
    // Continues with the next entry (attempt + 1) using the same counter, callback and cancel
    // token.
    HttpHelper.downloadAt(client, urls, attempt + 1, retryCounter, listener, cancelToken);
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
      HttpHelper.downloadAt(client, urls, attempt, retryCounter, listener, cancelToken);
    } else {
      listener.onFail(code);
    }
  }

  @Override
  public void onProgress(int completedBytes, int bytesRead) {

    // 每个文件占 100%，前面已完成 attempt 个文件
    int baseProgress = attempt * 100 / totalBytes;
    int current = completedBytes / totalBytes;
    int total = baseProgress + current;

    listener.onProgress(total, bytesRead);
  }
}
