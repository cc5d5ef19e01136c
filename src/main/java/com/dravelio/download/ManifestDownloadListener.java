/*
 * Relays download events for the log batch to the owner's current callback. It counts finished
 * files so progress can be reported as total, completed count and the current file's progress. On
 * completion it reports success, then the session directory with the collected paths.
 */
package com.dravelio.download;

import com.dravelio.download2.CompletionCallback;
import com.dravelio.glasses.util.BleLog;

import java.io.File;
import java.util.List;

final class ManifestDownloadListener implements CompletionCallback {
    public final ResourceDownloader owner;
    public final int total;
    public final List<String> downloaded;
    public final String sessionDir;

    /**
     * Incremented for each finished file and reported alongside total, so it reaches total only
     * when every file has finished.
     */
    public int completed;

    public ManifestDownloadListener(ResourceDownloader owner, int total, List<String> downloaded, String sessionDir) {
        this.owner = owner;
        this.total = total;
        this.downloaded = downloaded;
        this.sessionDir = sessionDir;
        this.completed = 0;
    }

    @Override
    public void onProgress(int progress, int speed) {
        BleLog.d("下载进度: " + progress);
        owner.callback.onProgress(total, completed, progress);
        owner.callback.onDownloadSpeed(speed);
    }

    @Override
    public void onFail(int code) {
        BleLog.d("文件下载失败!");
        owner.callback.onFail(code);
    }

    @Override
    public void onFileDownloaded(File file) {
        String path = file.getPath();
        BleLog.d("文件下载成功: " + path);
        downloaded.add(path);
        completed++;
        owner.callback.onFileDownloaded(path);
    }

    @Override
    public void onAllDownloaded() {
        BleLog.d("所有文件下载成功");
        // onSuccess is sent before the file list.
        owner.callback.onSuccess();
        owner.callback.onAllFilesDownloaded(sessionDir, downloaded);
    }
}
