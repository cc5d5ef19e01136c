/*
 * Receives the P2P HTTP client for one download session and moves the session on to the config
 * request. Events for a session that is no longer active are dropped.
 */
package com.dravelio.download;

import com.dravelio.glasses.util.BleLog;
import com.dravelio.wifi.P2pHttpManager;

import okhttp3.OkHttpClient;

final class P2pClientCallback implements P2pHttpManager.ConnectListener {
    public final MediaFileDownloader owner;
    public final MediaFileDownloader.DownloadSession session;
    public final String url;

    public P2pClientCallback(MediaFileDownloader owner, MediaFileDownloader.DownloadSession session, String url) {
        this.owner = owner;
        this.session = session;
        this.url = url;
    }

    @Override
    public void onClientReady(OkHttpClient client, int generation) {
        if (!owner.isActive(session)) {
            return;
        }
        // Client and generation are written under the session lock because ConfigCallback reads
        // httpClient under the same lock before starting downloads.
        synchronized (session) {
            session.httpClient = client;
            session.p2pGeneration = generation;
        }
        BleLog.d("MediaFileDownloader P2P HTTP client ready, session=" + MediaFileDownloader.sessionId(session)
                + ", generation=" + generation);
        owner.requestConfig(url, session);
    }

    @Override
    public void onClientError(String error) {
        if (!owner.isActive(session)) {
            return;
        }
        BleLog.e("MediaFileDownloader P2P HTTP client unavailable, session=" + MediaFileDownloader.sessionId(session)
                + ", reason=" + error);
        // Reports code 2 and clears the session in finally, so the session is cleared even if the
        // callback throws.
        if (owner.isActive(session)) {
            try {
                session.callback.onFail(2);
            } finally {
                owner.clearSession(session);
            }
        }
    }
}
