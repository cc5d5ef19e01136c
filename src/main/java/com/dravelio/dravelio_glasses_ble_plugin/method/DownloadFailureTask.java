package com.dravelio.dravelio_glasses_ble_plugin.method;

import android.text.TextUtils;

import com.dravelio.dravelio_glasses_ble_plugin.common.MediaSyncDebugTracker;
import com.dravelio.dravelio_glasses_ble_plugin.common.MyLog;

import java.util.ArrayList;
import java.util.HashMap;

public final class DownloadFailureTask implements Runnable {

    public final GlassesMethodHandler.DownloadCallback owner;
    public final int errorCode;
    public final int kind;

    public DownloadFailureTask(GlassesMethodHandler.DownloadCallback owner, int errorCode, int kind) {
        this.owner = owner;
        this.errorCode = errorCode;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            // Handle the failure on a separate thread
            new Thread(new DownloadFailureTask(owner, errorCode, 1), "dravelio-download-failure").start();
        } else if (owner.finished.compareAndSet(false, true)) {
            ArrayList<String> sourceFiles;
            synchronized (owner.sourceFiles) {
                sourceFiles = new ArrayList<>(owner.sourceFiles);
            }
            String sourceDir = owner.baseResult.get("sourceDir") == null ? "" :
                    owner.baseResult.get("sourceDir").toString();
            if (TextUtils.isEmpty(sourceDir)) {
                sourceDir = GlassesMethodHandler.defaultSourceDir(owner.handler);
            } else if (TextUtils.isEmpty(sourceDir)) {
                MyLog.w("GlassesMethod",
                        "resolveSourceDir: sourceDir empty, skip fallback to avoid stale files");
                sourceDir = "";
            }
            ArrayList<String> targetFiles = GlassesMethodHandler.collectTargetFiles(
                    owner.handler, sourceDir, sourceFiles, owner.targetDir);
            int total = owner.totalCount[0];
            int failCount = total > 0 ? Math.max(0, total - targetFiles.size()) : 0;
            GlassesMethodHandler.endDownloadSession(owner.handler, "failed_" + errorCode);
            HashMap<String, Object> result = new HashMap<>(owner.baseResult);
            result.put("success", false);
            result.put("partial", !targetFiles.isEmpty());
            result.put("message", "download_failed_" + errorCode);
            result.put("errorCode", errorCode);
            result.put("sourceDir", sourceDir);
            result.put("sourceFiles", sourceFiles);
            result.put("targetDir", owner.targetDir);
            result.put("targetFiles", targetFiles);
            result.put("successCount", targetFiles.size());
            result.put("failCount", failCount);
            result.put("debugSessionId", owner.sessionId);
            MyLog.d("GlassesMethod", "downloadSession=" + owner.sessionId
                    + " failed result successCount=" + targetFiles.size()
                    + ", failCount=" + failCount + ", targetFiles="
                    + MediaSyncDebugTracker.summarizeFileNames(targetFiles));
            owner.result.success(result);
            GlassesMethodHandler.reportProgress(0, 100, null, "failed", "download_failed_" + errorCode);
        }
    }
}
