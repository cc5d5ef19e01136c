/*
 * Keeps process-wide debug state for one media download session and formats it for logs.
 * startDownloadSession opens a session with a timestamped id and resets its timing,
 * updateDownloadStage records progress and closes the session on "completed" or "failed", and
 * snapshot reports everything with ages in milliseconds. The state methods are synchronized on the
 * class, so a snapshot never mixes fields from two updates.
 */
package com.dravelio.dravelio_glasses_ble_plugin.common;

import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

public final class MediaSyncDebugTracker {
    public static String downloadSessionId = "-";
    public static String downloadStage = "idle";
    public static boolean active;
    public static long activeStartMs;
    public static long finishedAtMs;
    public static String lastFileCountTrigger = "unknown";

    public static synchronized String startDownloadSession(String source) {
        downloadSessionId = "md-" + System.currentTimeMillis();
        downloadStage = "started";
        active = true;
        activeStartMs = System.currentTimeMillis();
        finishedAtMs = 0L;
        lastFileCountTrigger = "download_start";
        return downloadSessionId;
    }

    public static synchronized void markFileCountTrigger(String trigger) {
        lastFileCountTrigger = TextUtils.isEmpty(trigger) ? "unknown" : trigger;
    }

    public static synchronized void updateDownloadStage(String stage) {
        downloadStage = stage;
        if ("completed".equals(stage) || "failed".equals(stage)) {
            active = false;
            finishedAtMs = System.currentTimeMillis();
        }
    }

    public static synchronized String getDownloadSessionId() {
        return downloadSessionId;
    }

    public static synchronized String snapshot() {
        long now = System.currentTimeMillis();
        // An age is -1 when its timestamp was never set; for example, finishedAgoMs is -1 after
        // startDownloadSession until a stage of "completed" or "failed" arrives, because the start
        // resets finishedAtMs to 0.
        long activeAgeMs = activeStartMs > 0 ? (now - activeStartMs) : -1L;
        long finishedAgeMs = finishedAtMs > 0 ? (now - finishedAtMs) : -1L;
        return String.format(
                Locale.US,
                "session=%s, stage=%s, active=%s, activeAgeMs=%d, finishedAgoMs=%d, lastFileCountTrigger=%s",
                downloadSessionId,
                downloadStage,
                active,
                activeAgeMs,
                finishedAgeMs,
                lastFileCountTrigger
        );
    }

    /**
     * Prints at most the first five names; seven names a to g give "[a, b, c, d, e, ... total=7]".
     * It reads no shared state, so it needs no lock.
     */
    public static String summarizeFileNames(List<String> names) {
        if (names == null || names.isEmpty()) {
            return "[]";
        }
        StringBuilder builder = new StringBuilder("[");
        int limit = Math.min(names.size(), 5);
        for (int i = 0; i < limit; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(names.get(i));
        }
        if (names.size() > limit) {
            builder.append(", ... total=").append(names.size());
        }
        builder.append("]");
        return builder.toString();
    }
}
