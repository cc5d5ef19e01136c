/*
 * Runnable with two jobs chosen by the constructor and stored in kind, reusing the same Object
 * fields for both. Kind 0 prepares a new generation of P2pHttpManager: it first calls
 * notifyNetworkUnavailable, then records the generation, owner address and start time, and sets
 * started. It then registers a NetworkCallback tied to that generation and tries
 * resolveAndBindNetwork right away. Kind 1 hands a network and its link properties to the owning
 * manager's tryBindNetwork. Because the callback and later posted work carry the generation,
 * NetworkCallbackRunnable can skip events from an older preparation.
 */
package com.dravelio.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.SystemClock;

import com.dravelio.glasses.util.BleLog;

import java.net.InetAddress;

public final class PrepareRunnable implements Runnable {
    public final Object target;
    public final int generation;
    public final Object address;
    public final Object context;
    public final int kind;

    public PrepareRunnable(P2pHttpManager target, Context context, int generation, InetAddress address) {
        this.kind = 0;
        this.target = target;
        this.context = context;
        this.generation = generation;
        this.address = address;
    }

    public PrepareRunnable(P2pHttpManager.NetworkCallback target, int generation, Network network, LinkProperties linkProperties) {
        this.kind = 1;
        this.target = target;
        this.generation = generation;
        // For kind 1 the context field holds the Network and address holds the LinkProperties; run
        // casts them back accordingly.
        this.context = network;
        this.address = linkProperties;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    P2pHttpManager manager = (P2pHttpManager) target;
                    Context appContext = (Context) context;
                    InetAddress owner = (InetAddress) address;
                    // Called before the generation and owner fields are overwritten, so it sees
                    // the state left by the previous preparation.
                    manager.notifyNetworkUnavailable("prepare_new_generation");
                    manager.connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    manager.generation = generation;
                    manager.ownerAddress = owner;
                    manager.resolveFirstAt = SystemClock.elapsedRealtime();
                    // Set even when ConnectivityManager is missing, so ClientWaitRunnable then
                    // queues requests instead of answering p2p_not_prepared.
                    manager.started = true;
                    BleLog.d("P2P_HTTP prepare, generation=" + manager.generation
                            + ", owner=" + (owner == null ? "null" : owner.getHostAddress()));
                    if (manager.connectivityManager == null) {
                        BleLog.e("P2P_HTTP ConnectivityManager unavailable");
                    } else {
                        manager.networkCallback = new P2pHttpManager.NetworkCallback(manager, generation);
                        try {
                            NetworkRequest.Builder builder = new NetworkRequest.Builder();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                ApiCompat.clearCapabilities(builder);
                            } else {
                                // older versions drop the default capabilities one by one
                                builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
                                builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED);
                                builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
                            }
                            NetworkRequest request = builder.build();
                            manager.connectivityManager.registerNetworkCallback(request, manager.networkCallback);
                        } catch (RuntimeException e) {
                            // A failed registration is only logged; resolveAndBindNetwork still
                            // runs, so binding is still tried without network callbacks.
                            BleLog.e("P2P_HTTP register callback failed: " + e.getMessage());
                        }
                        manager.resolveAndBindNetwork(generation);
                    }
                    return;
                }
            default:
                ((P2pHttpManager.NetworkCallback) target).owner.tryBindNetwork(generation, (Network) context, (LinkProperties) address);
                return;
        }
    }
}
