/*
 * Answers one request for the P2P HTTP client. A cancelled token is ignored, an unprepared manager
 * gets p2p_not_prepared, and an existing client is handed over with the current generation.
 * Otherwise a PendingRequest is queued with a timeout task on the manager's handler.
 */
package com.dravelio.wifi;

import com.dravelio.glasses.util.BleLog;
import com.dravelio.download2.CancelToken;

public final class ClientWaitRunnable implements Runnable {
    public final P2pHttpManager.ConnectListener callback;
    public final long timeoutMs;
    public final P2pHttpManager owner;
    public final CancelToken token;

    public ClientWaitRunnable(P2pHttpManager owner, CancelToken token, long timeoutMs, P2pHttpManager.ConnectListener callback) {
        this.owner = owner;
        this.token = token;
        this.timeoutMs = timeoutMs;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (token != null && token.isCancelled()) {
            return;
        }
        P2pHttpManager manager = owner;
        if (!manager.started) {
            callback.onClientError("p2p_not_prepared");
        } else if (manager.client != null) {
            callback.onClientReady(manager.client, manager.generation);
        } else {
            P2pHttpManager.PendingRequest request = new P2pHttpManager.PendingRequest(manager.generation, token, callback);
            request.timeoutTask = new DispatchRunnable(0, manager, request);
            manager.pendingRequests.add(request);
            // Negative timeouts clamp to 0, so -500 posts the timeout at once; DispatchRunnable
            // kind 0 then reports p2p_network_timeout only if the request is still queued.
            manager.handler.postDelayed(request.timeoutTask, Math.max(0L, timeoutMs));
            BleLog.d("P2P_HTTP wait client, generation=" + manager.generation + ", timeoutMs=" + timeoutMs);
        }
    }
}
