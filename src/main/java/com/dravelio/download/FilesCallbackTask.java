/*
 * Runnable with two roles, chosen by constructor. Given a new session, it starts that session
 * after the previous session's gate releases it. Given a file list and media directory, it
 * delivers onAllFilesDownloaded and then drains the session's queued runnables.
 */
package com.dravelio.download;

import android.os.SystemClock;

import com.dravelio.glasses.util.BleLog;

import java.util.ArrayList;

public final class FilesCallbackTask implements Runnable {
    public final MediaFileDownloader owner;
    public final MediaFileDownloader.DownloadSession session;
    public final ArrayList<String> downloadedFiles;
    public final String mediaDir;

    public FilesCallbackTask(MediaFileDownloader owner, MediaFileDownloader.DownloadSession session, ArrayList<String> downloadedFiles, String mediaDir) {
        this.owner = owner;
        this.session = session;
        this.downloadedFiles = downloadedFiles;
        this.mediaDir = mediaDir;
        this.newSession = null;
    }

    public FilesCallbackTask(MediaFileDownloader owner, MediaFileDownloader.DownloadSession previousSession, MediaFileDownloader.DownloadSession newSession) {
        this.owner = owner;
        session = previousSession;
        downloadedFiles = null;
        mediaDir = null;
        this.newSession = newSession;
    }

    /**
     * Null in the files-callback form; run uses this to pick its branch.
     */
    public final MediaFileDownloader.DownloadSession newSession;

    @Override
    public void run() {
        if (newSession != null) {
            BleLog.d("MediaFileDownloader previous session cleanup completed before new session, previousSession="
                    + MediaFileDownloader.sessionId(session)
                    + ", newSession=" + MediaFileDownloader.sessionId(newSession));
            // startSession checks again that newSession is still current and uncanceled, so a
            // later startDownload turns this into a no-op.
            owner.startSession(newSession);
            return;
        }
        long started = SystemClock.elapsedRealtime();
        BleLog.d("MediaFileDownloader onAllFilesDownloaded callback dispatched, session="
                + MediaFileDownloader.sessionId(session)
                + ", fileCount=" + downloadedFiles.size()
                + ", thread=" + MediaFileDownloader.threadInfo());
        try {
            session.callback.onAllFilesDownloaded(mediaDir, downloadedFiles);
        } finally {
            BleLog.d("MediaFileDownloader onAllFilesDownloaded callback completed, session="
                    + MediaFileDownloader.sessionId(session)
                    + ", durationMs=" + (SystemClock.elapsedRealtime() - started)
                    + ", thread=" + MediaFileDownloader.threadInfo());
            // Draining in finally means queued work, such as a waiting session start or a cancel's
            // clearSession, still runs if onAllFilesDownloaded throws.
            MediaFileDownloader.drainPending(session);
        }
    }
}
