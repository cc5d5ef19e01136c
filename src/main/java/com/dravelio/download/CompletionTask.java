/*
 * Deferred session cleanup whose action is chosen by id. id 0 clears the session and then calls
 * onSuccess, id 1 only clears it, and any other id clears it through a MediaFileDownloader owner.
 */
package com.dravelio.download;

import android.os.SystemClock;

import com.dravelio.glasses.util.BleLog;

public final class CompletionTask implements Runnable {
    public final int id;
    /**
     * The expected type depends on id: ids 0 and 1 cast it to MediaDownloadListener and others to
     * MediaFileDownloader, so a mismatch fails with ClassCastException in run.
     */
    public final Object owner;
    public final MediaFileDownloader.DownloadSession session;

    public CompletionTask(Object owner, MediaFileDownloader.DownloadSession session, int id) {
        this.id = id;
        this.owner = owner;
        this.session = session;
    }

    @Override
    public void run() {
        switch (id) {
            case 0:
                MediaDownloadListener listener = (MediaDownloadListener) owner;
                long started = SystemClock.elapsedRealtime();
                BleLog.d("MediaFileDownloader onSuccess callback dispatched after files callback, session="
                        + MediaFileDownloader.sessionId(session)
                        + ", thread=" + MediaFileDownloader.threadInfo());
                // Clearing first means the session is no longer current while onSuccess runs, so
                // isActive already returns false for it.
                listener.owner.clearSession(session);
                try {
                    session.callback.onSuccess();
                } finally {
                    BleLog.d("MediaFileDownloader onSuccess callback completed, session="
                            + MediaFileDownloader.sessionId(session)
                            + ", durationMs=" + (SystemClock.elapsedRealtime() - started)
                            + ", thread=" + MediaFileDownloader.threadInfo());
                }
                return;
            case 1:
                MediaDownloadListener m = (MediaDownloadListener) owner;
                m.owner.clearSession(session);
                return;
            default:
                ((MediaFileDownloader) owner).clearSession(session);
                return;
        }
    }
}
