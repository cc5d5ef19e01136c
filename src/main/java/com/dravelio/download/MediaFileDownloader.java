/*
 * Runs one media download session at a time. startDownload cancels any running session, waits
 * until that session's downloaded-files callback has been delivered or skipped, and then starts
 * the new one. startSession checks the media config path and reports start. It then either
 * requests the config at once with the default HTTP client, or hands control to P2pClientCallback
 * through P2pHttpManager. currentSession is guarded by the downloader's lock; each session's own
 * fields are guarded by the session's lock.
 */
package com.dravelio.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dravelio.download2.CancelToken;
import com.dravelio.download2.HttpHelper;
import com.dravelio.glasses.conn.callback.CRPFileDownloadCallback;
import com.dravelio.glasses.util.BleLog;
import com.dravelio.wifi.P2pHttpManager;
import com.dravelio.wifi.WifiConnectionManager;
import com.dravelio.wifi.WifiInfoProvider;

import okhttp3.OkHttpClient;

import java.util.ArrayList;

public class MediaFileDownloader {

    /**
     * The session whose callbacks still count; it is written only by startDownload and
     * clearSession, and always under this object's lock.
     */
    public DownloadSession currentSession;

    /**
     * The old session is canceled and replaced inside one locked block, so two concurrent calls
     * never both take the same previous session. Once canceled, the old session fails every
     * isActive check.
     */
    public void startDownload(CRPFileDownloadCallback callback) {
        DownloadSession newSession = new DownloadSession(callback);
        DownloadSession previousSession;
        synchronized (this) {
            previousSession = currentSession;
            if (previousSession != null) {
                previousSession.token.cancel();
                BleLog.d("MediaFileDownloader startDownload found previous session, previousSession="
                        + sessionId(previousSession)
                        + ", newSession=" + sessionId(newSession));
            }
            currentSession = newSession;
        }
        if (previousSession == null) {
            startSession(newSession);
            return;
        }
        BleLog.d("MediaFileDownloader previous session canceled by new download, previousSession="
                + sessionId(previousSession)
                + ", newSession=" + sessionId(newSession));
        // The new session is already current but waits: FilesCallbackTask is queued on the
        // previous session's gate and calls startSession only after the old files have been
        // reported. If another startDownload replaces it first, startSession skips it.
        runAfterSession(previousSession, new FilesCallbackTask(this, previousSession, newSession));
    }

    /**
     * With no current session, runAfterSession runs CompletionTask right away, and its
     * clearSession(null) does nothing.
     */
    public void cancelDownload() {
        DownloadSession s;
        synchronized (this) {
            s = currentSession;
            if (s != null) {
                s.token.cancel();
            }
        }
        BleLog.d("MediaFileDownloader cancel download, session=" + sessionId(s));
        runAfterSession(s, new CompletionTask(this, s, 2));
    }

    public final void startSession(DownloadSession session) {
        if (!isActive(session)) {
            BleLog.d("MediaFileDownloader skip start inactive download session, session=" + sessionId(session));
            return;
        }
        String configUrl = WifiInfoProvider.getInstance().getMediaConfigPath();
        BleLog.d("MediaFileDownloader start download, session=" + sessionId(session)
                + ", configUrlEmpty=" + TextUtils.isEmpty(configUrl));
        // Without a config path the session fails before onStart and is cleared even if onFail
        // throws.
        if (TextUtils.isEmpty(configUrl)) {
            try {
                session.callback.onFail(5);
            } finally {
                clearSession(session);
            }
            return;
        }

        session.callback.onStart();
        if (!WifiConnectionManager.isUsingP2p()) {
            // Written under the session lock because requestConfig reads it under the same lock,
            // possibly on another thread.
            synchronized (session) {
                session.httpClient = HttpHelper.getClient();
            }
            BleLog.d("MediaFileDownloader use default HTTP client, session=" + sessionId(session));
            requestConfig(configUrl, session);
            return;
        }

        BleLog.d("MediaFileDownloader wait P2P HTTP client, session=" + sessionId(session));
        P2pHttpManager.getInstance().addPending(session.token, 5000L, new P2pClientCallback(this, session, configUrl));
    }

    /**
     * Does nothing until a client has been stored, or once the session is no longer active.
     * ConfigCallback receives the response.
     */
    public final void requestConfig(String configUrl, DownloadSession session) {
        OkHttpClient httpClient;
        synchronized (session) {
            httpClient = session.httpClient;
        }
        if (httpClient == null || !isActive(session)) {
            return;
        }
        BleLog.d("MediaFileDownloader request config, session=" + sessionId(session)
                + ", p2pGeneration=" + session.p2pGeneration);
        HttpHelper.execute(httpClient, configUrl, session.token, new ConfigCallback(this, session));
    }

    // A session is active while it is the current one and has not been canceled.
    public final synchronized boolean isActive(DownloadSession session) {
        return isCurrent(session) && !session.token.isCancelled();
    }

    public final synchronized boolean isCurrent(DownloadSession session) {
        return session != null && session == currentSession;
    }

    /**
     * Clears only if the given session is still current, so a late completion of an old session
     * cannot remove a newer one.
     */
    public final synchronized void clearSession(DownloadSession session) {
        if (session != null && currentSession == session) {
            currentSession = null;
        }
    }

    /**
     * One-shot gate per session. The first call marks the session notified, snapshots mediaDir and
     * the file list, queues the runnable, and posts the files callback to the main thread 500 ms
     * later. That task drains the queue when it is done. Later calls queue behind it, or run at
     * once once the queue has drained. A null session runs the runnable directly.
     */
    public final void runAfterSession(DownloadSession session, Runnable runnable) {
        if (session == null) {
            runnable.run();
            return;
        }
        String mediaDir;
        ArrayList files;
        synchronized (session) {
            if (session.notified) {
                if (session.finished) {
                    runnable.run();
                } else {
                    session.pendingCallbacks.add(runnable);
                }
                return;
            }
            session.notified = true;
            mediaDir = session.mediaDir;
            // Copied under the lock so the list given to the callback does not change if
            // downloadedFiles changes later.
            files = new ArrayList<>(session.downloadedFiles);
            session.pendingCallbacks.add(runnable);
            BleLog.d("MediaFileDownloader previous session downloaded files snapshot, session="
                    + sessionId(session) + ", fileCount=" + files.size());
        }
        if (session.callback != null && mediaDir != null) {
            BleLog.d("MediaFileDownloader notifyDownloadedFiles post delayed, session="
                    + sessionId(session)
                    + ", fileCount=" + files.size()
                    + ", mediaDir=" + mediaDir);
            new Handler(Looper.getMainLooper())
                    .postDelayed(new FilesCallbackTask(this, session, files, mediaDir), 500L);
            return;
        }
        BleLog.d("MediaFileDownloader skip downloaded files callback, session=" + sessionId(session)
                + ", callbackNull=" + (session.callback == null)
                + ", mediaDirNull=" + (mediaDir == null)
                + ", fileCount=" + files.size()
                + ", hasAfterNotify=" + true);
        // Nothing will be reported, so the queue is drained here on the calling thread.
        drainPending(session);
    }

    /**
     * Sets finished and takes the queue in one locked step, then runs the runnables outside the
     * lock. A runnable can therefore call runAfterSession, and that call runs immediately rather
     * than deadlocking. A throwing runnable does not stop the rest.
     */
    public static void drainPending(DownloadSession session) {
        ArrayList<Runnable> pending;
        synchronized (session) {
            session.finished = true;
            pending = new ArrayList<>(session.pendingCallbacks);
            session.pendingCallbacks.clear();
        }
        Throwable fatalError = null;
        Throwable fatal = null;
        for (Runnable runnable : pending) {
            if (runnable == null) {
                continue;
            }
            try {
                runnable.run();
            } catch (RuntimeException e) {
                BleLog.e("MediaFileDownloader after files callback failed: " + e.getMessage());
                if (fatal == null) {
                    fatal = e;
                }
            } catch (Error e) {
                BleLog.e("MediaFileDownloader after files callback failed: " + e.getMessage());
                if (fatalError == null) {
                    fatalError = e;
                }
            }
        }
        // The first Error wins over the first RuntimeException.
        if (fatalError != null) {
            rethrow(fatalError);
        }
        if (fatal != null) {
            rethrow(fatal);
        }
    }

    public static String threadInfo() {
        Thread thread = Thread.currentThread();
        return thread.getName() + "#" + thread.getId() + ",main=" + (Looper.myLooper() == Looper.getMainLooper());
    }

    // Throws the given throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Uses the token's identity hash in hex, so the same session can be followed across log lines.
     */
    public static String sessionId(DownloadSession session) {
        return session == null ? "null" : Integer.toHexString(System.identityHashCode(session.token));
    }

    public static class DownloadSession {
        public final CRPFileDownloadCallback callback;
        public final CancelToken token = new CancelToken();
        public final ArrayList<String> downloadedFiles = new ArrayList<>();
        public final ArrayList<Runnable> pendingCallbacks = new ArrayList<>();
        public OkHttpClient httpClient;
        public String mediaDir;
        /**
         * notified turns true on the first runAfterSession call and finished once drainPending has
         * taken the queue. Together they decide whether a later runnable is queued or run at once.
         */
        public boolean notified;
        public boolean finished;
        public int p2pGeneration = -1;

        public DownloadSession(CRPFileDownloadCallback callback) {
            this.callback = callback;
        }
    }
}
