/*
 * Runs posted NetworkCallback events for P2pHttpManager: kind 0 handles a network becoming
 * available, and any other kind handles a lost one. Both do nothing unless the carried generation
 * is still current according to P2pHttpManager.isCurrent.
 */
package com.dravelio.wifi;

import android.net.LinkProperties;
import android.net.Network;
import android.os.SystemClock;

import com.dravelio.glasses.util.BleLog;

public final class NetworkCallbackRunnable implements Runnable {
    public final P2pHttpManager.NetworkCallback owner;
    public final int generation;
    public final Network network;
    public final int kind;

    public NetworkCallbackRunnable(P2pHttpManager.NetworkCallback owner, int generation, Network network, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.generation = generation;
        this.network = network;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    P2pHttpManager manager = owner.owner;
                    if (manager.isCurrent(generation)) {
                        if (manager.connectivityManager != null) {
                            LinkProperties linkProperties = manager.connectivityManager.getLinkProperties(network);
                            // Null link properties, as for a network the system no longer knows,
                            // skip binding and schedule no retry.
                            if (linkProperties != null) {
                                manager.tryBindNetwork(generation, network, linkProperties);
                            }
                        }
                    }
                    return;
                }
            default:
                {
                    P2pHttpManager manager = owner.owner;
                    // Only the loss of the network currently bound counts; losing any other
                    // network changes nothing.
                    if (manager.isCurrent(generation) && manager.network != null && manager.network.equals(network)) {
                        BleLog.e("P2P_HTTP network lost, generation=" + generation + ", network=" + network);
                        manager.closeClient("network_lost");
                        // The resolve timer restarts, and a RetryRunnable is stored in
                        // resolveRunnable and posted 500 ms later to resolve and bind again for
                        // the same generation.
                        manager.resolveFirstAt = SystemClock.elapsedRealtime();
                        manager.resolveRunnable = new RetryRunnable(manager, generation, 1);
                        manager.handler.postDelayed(manager.resolveRunnable, 500L);
                    }
                }
        }
    }
}
