/*
 * Runs one of three small posted jobs chosen by kind: 0 expires a waiting client request, and 1
 * retries Wi-Fi P2P peer discovery. Any other value calls notifyNetworkUnavailable with the second
 * argument as the reason.
 */
package com.dravelio.wifi;

import com.dravelio.glasses.util.BleLog;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public DispatchRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                P2pHttpManager owner = (P2pHttpManager)first;
                P2pHttpManager.PendingRequest request = (P2pHttpManager.PendingRequest)second;
                // remove returns false when the request has already left the queue, so a request
                // that was served or cleared gets no timeout error; a cancelled token also stays
                // silent.
                if (owner.pendingRequests.remove(request) && (request.token == null || !request.token.isCancelled())) {
                    BleLog.e("P2P_HTTP client wait timeout, generation=" + request.generation);
                    request.callback.onClientError("p2p_network_timeout");
                }
                return;
            case 1:
                WifiP2pConnector.DiscoverListener listener = (WifiP2pConnector.DiscoverListener)first;
                ConnectionListener conn = (ConnectionListener)second;
                listener.connector.discoverRetries++;
                // The retry counter is raised before each new discoverPeers call, and each call
                // gets a fresh DiscoverListener that keeps the same ConnectionListener.
                listener.connector.p2pManager.discoverPeers(listener.connector.channel, new WifiP2pConnector.DiscoverListener(listener.connector, conn));
                return;
            default:
                ((P2pHttpManager)first).notifyNetworkUnavailable((String)second);
                return;
        }
    }
}
