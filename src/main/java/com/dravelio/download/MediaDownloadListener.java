/*
 * Tracks a media download session as its tasks finish. Each finished file is matched back to its
 * plan item by absolute path, and the item's SourceRef is counted down. AR package files are held
 * back until both files of a package are present, and then the package directory is reported once
 * instead. Plain files are reported one by one and, only when the plan has no AR packages, a
 * delete command for each is queued to the device. Progress counts listed names, not tasks, and
 * the end of the run, success or failure, is handed to owner.runAfterSession with a CompletionTask
 * carrying 0 or 1.
 */
package com.dravelio.download;

import android.text.TextUtils;

import com.dravelio.command.PacketWriter;
import com.dravelio.cache.CacheEntry;
import com.dravelio.download2.CompletionCallback;
import com.dravelio.glasses.conn.callback.CRPArScreenshotDownloadCallback;
import com.dravelio.glasses.util.BleLog;
import com.dravelio.protocol.DeviceCommands;

import java.io.File;
import java.util.HashMap;
import java.util.List;

final class MediaDownloadListener implements CompletionCallback {
    public final MediaFileDownloader owner;
    public final MediaFileDownloader.DownloadSession session;
    /**
     * Number of listed names from the plan, used as the denominator for progress.
     */
    public final int totalCount;
    public final HashMap<String, List<ArScreenshotPlan.SourceItem>> pathToItems;
    public final boolean hasArScreenshot;
    public final List<ArScreenshotPlan.SourceItem> arItems;
    /**
     * downloadedTaskCount counts finished tasks and downloadedCount counts finished names; both
     * change only under the session lock.
     */
    public int downloadedTaskCount;
    public int downloadedCount;

    public MediaDownloadListener(MediaFileDownloader owner,
                                 MediaFileDownloader.DownloadSession session,
                                 int totalCount,
                                 HashMap<String, List<ArScreenshotPlan.SourceItem>> pathToItems,
                                 boolean hasArScreenshot,
                                 List<ArScreenshotPlan.SourceItem> arItems) {
        this.owner = owner;
        this.session = session;
        this.totalCount = totalCount;
        this.pathToItems = pathToItems;
        this.hasArScreenshot = hasArScreenshot;
        this.arItems = arItems;
        this.downloadedCount = 0;
        this.downloadedTaskCount = 0;
    }

    @Override
    public void onProgress(int progress, int speed) {
        if (!owner.isActive(session)) {
            return;
        }
        int downloaded;
        synchronized (session) {
            downloaded = downloadedCount;
        }
        session.callback.onDownloadSpeed(speed);
        session.callback.onProgress(totalCount, downloaded, progress);
    }

    @Override
    public void onFail(int code) {
        if (!owner.isActive(session)) {
            return;
        }
        int failedTaskIndex;
        synchronized (session) {
            failedTaskIndex = downloadedTaskCount;
        }
        // 失败码 3 发生在 AR 截图包的任务上时改报 4
        int reportCode = code;
        // Example: with arItems [plain file, D/msg_list.bin, D/photo.jpg] and one task finished,
        // the failing index is 1, whose group is set, so code 3 becomes 4. The bounds check keeps
        // an index past the list from throwing.
        if (code == 3
                && failedTaskIndex >= 0
                && failedTaskIndex < arItems.size()
                && arItems.get(failedTaskIndex).group != null) {
            reportCode = 4;
        }
        int downloadedFileCount;
        synchronized (session) {
            downloadedFileCount = session.downloadedFiles.size();
        }
        BleLog.d("MediaFileDownloader download failed, session=" + MediaFileDownloader.sessionId(session)
                + ", code=" + code + ", mappedCode=" + reportCode
                + ", downloadedTaskCount=" + failedTaskIndex
                + ", downloadedFileCount=" + downloadedFileCount);
        // The completion task is scheduled in finally so it runs even if onFail throws.
        try {
            session.callback.onFail(reportCode);
        } finally {
            owner.runAfterSession(session, new CompletionTask(this, session, 1));
        }
    }

    @Override
    public void onFileDownloaded(File file) {
        if (!owner.isCurrent(session)) {
            return;
        }
        String downloadedPath = file.getPath();
        ArScreenshotPlan.SourceItem completedItem;
        String completedPackagePath = null;
        boolean shouldDeleteRemoteSource = false;
        synchronized (session) {
            // Takes the first pending item for this path. A path with nothing left is ignored, so
            // an unexpected or repeated completion changes no counters.
            List<ArScreenshotPlan.SourceItem> sources = pathToItems.get(file.getAbsolutePath());
            if (sources == null || sources.isEmpty()) {
                return;
            }
            completedItem = sources.remove(0);
            if (sources.isEmpty()) {
                pathToItems.remove(file.getAbsolutePath());
            }
            ArScreenshotPlan.SourceRef sourceRef = completedItem.ref;
            // done stops a ref from being counted twice. A package directory ref that starts at 2
            // counts as one downloaded name only when its second file finishes.
            if (!sourceRef.done && --sourceRef.refCount <= 0) {
                sourceRef.done = true;
                downloadedCount++;
            }
            downloadedTaskCount++;
            ArScreenshotPlan.PackageGroup group = completedItem.group;
            if (group != null) {
                CacheEntry info = completedItem.info;
                if (info.isMessageList()) {
                    group.msgListDownloaded = true;
                } else if (info.isPhoto()) {
                    group.photoDownloaded = true;
                }
                // 包内两个文件都下载完成后，只上报一次包目录
                if (group.msgListDownloaded && group.photoDownloaded && !group.packaged) {
                    group.packaged = true;
                    completedPackagePath = group.dir.getPath();
                    session.downloadedFiles.add(completedPackagePath);
                }
                // Individual package files are never reported; only the package directory is,
                // through completedPackagePath.
                downloadedPath = null;
            } else {
                session.downloadedFiles.add(downloadedPath);
            }
            // Per-file device deletion applies only to plain files, when
            // session.token.isCancelled() is false and the plan holds no AR package.
            if (group == null && !session.token.isCancelled() && !hasArScreenshot) {
                shouldDeleteRemoteSource = true;
            }
        }
        if (downloadedPath != null) {
            BleLog.d("MediaFileDownloader file downloaded, session=" + MediaFileDownloader.sessionId(session)
                    + ", downloadedCount=" + downloadedCount + "/" + totalCount
                    + ", path=" + downloadedPath);
        }
        // The delete command and all callbacks run after the lock is released, so callback code
        // never runs while the session monitor is held.
        if (shouldDeleteRemoteSource) {
            String remoteName = completedItem.name;
            if (!TextUtils.isEmpty(remoteName)) {
                BleLog.d("MediaFileDownloader delete remote media file: " + remoteName);
                byte[] deleteCmd = DeviceCommands.buildDeleteFileByName(remoteName);
                PacketWriter.getInstance().enqueueHighPriority(deleteCmd);
            }
        }
        if (downloadedPath != null) {
            session.callback.onFileDownloaded(downloadedPath);
        }
        if (completedPackagePath != null) {
            BleLog.d("MediaFileDownloader AR screenshot package downloaded, session=" + MediaFileDownloader.sessionId(session)
                    + ", downloadedCount=" + downloadedCount + "/" + totalCount
                    + ", path=" + completedPackagePath);
            session.callback.onFileDownloaded(completedPackagePath);
            // Callbacks of the AR screenshot type also receive the package path, after the generic
            // onFileDownloaded.
            if (session.callback instanceof CRPArScreenshotDownloadCallback) {
                ((CRPArScreenshotDownloadCallback) session.callback).onArScreenshotPackageDownloaded(
                        completedPackagePath);
            }
        }
    }

    @Override
    public void onAllDownloaded() {
        if (!owner.isActive(session)) {
            return;
        }
        int downloadedFileCount;
        synchronized (session) {
            downloadedFileCount = session.downloadedFiles.size();
        }
        BleLog.d("MediaFileDownloader all download tasks success, session=" + MediaFileDownloader.sessionId(session)
                + ", downloadedFileCount=" + downloadedFileCount);
        BleLog.d("MediaFileDownloader delete all remote media files");
        // On full success a single delete-all command is queued to the device instead of per-file
        // deletes, and completion is then scheduled with 0.
        byte[] deleteCmd = DeviceCommands.buildDeleteAllFiles();
        PacketWriter.getInstance().enqueueHighPriority(deleteCmd);
        BleLog.d("MediaFileDownloader onAllSuccess notify downloaded files before success, session=" + MediaFileDownloader.sessionId(session));
        owner.runAfterSession(session, new CompletionTask(this, session, 0));
    }
}
