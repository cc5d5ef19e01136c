/*
 * Gives the media download an HTTP client that goes over the Wi-Fi Direct link to the glasses.
 * After the group is formed, prepare starts a new generation (PrepareRunnable): it watches the
 * networks, and the one whose link holds the group owner's subnet (or a p2p interface) gets a
 * client bound to it (its socket factory and NetworkDnsResolver). Requests for the client wait in
 * pendingRequests with a timeout until then. Everything runs on the main looper's handler; posted
 * work carries its generation, so that of an older preparation is dropped.
 */
package com.dravelio.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dravelio.download2.CancelToken;
import com.dravelio.download2.HttpHelper;
import com.dravelio.glasses.util.BleLog;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;

public class P2pHttpManager {
    /** How long resolveAndBindNetwork keeps looking for the network before giving up. */
    public static final long RESOLVE_TIMEOUT_MS = 10000L;

    private static final P2pHttpManager INSTANCE = new P2pHttpManager();

    public final List<PendingRequest> pendingRequests = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean started;
    public OkHttpClient client;
    public int generation;
    public ConnectivityManager connectivityManager;
    public NetworkCallback networkCallback;
    public InetAddress ownerAddress;
    public long resolveFirstAt;
    public Network network;
    public Runnable resolveRunnable;

    public interface ConnectListener {
        void onClientReady(OkHttpClient client, int generation);

        void onClientError(String error);
    }

    public static final class PendingRequest {
        public final int generation;
        public final CancelToken token;
        public final ConnectListener callback;
        public Runnable timeoutTask;

        public PendingRequest(int generation, CancelToken token, ConnectListener callback) {
            this.generation = generation;
            this.token = token;
            this.callback = callback;
        }
    }

    public static final class NetworkCallback extends ConnectivityManager.NetworkCallback {
        public final P2pHttpManager owner;
        public final int generation;

        public NetworkCallback(P2pHttpManager owner, int generation) {
            this.owner = owner;
            this.generation = generation;
        }

        @Override
        public void onAvailable(Network network) {
            owner.handler.post(new NetworkCallbackRunnable(this, generation, network, 0));
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            owner.handler.post(new PrepareRunnable(this, generation, network, linkProperties));
        }

        @Override
        public void onLost(Network network) {
            owner.handler.post(new NetworkCallbackRunnable(this, generation, network, 1));
        }
    }

    public static P2pHttpManager getInstance() {
        return INSTANCE;
    }

    /** Called once the Wi-Fi Direct group with the glasses (the group owner) is formed. */
    public void prepare(Context context, int generation, InetAddress owner) {
        handler.post(new PrepareRunnable(this, context.getApplicationContext(), generation, owner));
    }

    /** The client is handed to the listener on the handler, at once or when it is bound. */
    public void addPending(CancelToken token, long timeoutMs, ConnectListener listener) {
        handler.post(new ClientWaitRunnable(this, token, timeoutMs, listener));
    }

    public boolean isCurrent(int generation) {
        return started && this.generation == generation;
    }

    /**
     * Ends the current preparation: stops looking for the network, closes the client and fails
     * every waiting request with the reason.
     */
    public void notifyNetworkUnavailable(String reason) {
        if (resolveRunnable != null) {
            handler.removeCallbacks(resolveRunnable);
            resolveRunnable = null;
        }
        if (networkCallback != null && connectivityManager != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (IllegalArgumentException e) {
                BleLog.w("P2P_HTTP callback not registered");
            }
        }
        networkCallback = null;
        closeClient(reason);
        started = false;
        List<PendingRequest> waiting = new ArrayList<>(pendingRequests);
        pendingRequests.clear();
        for (PendingRequest request : waiting) {
            handler.removeCallbacks(request.timeoutTask);
            request.callback.onClientError(reason);
        }
    }

    public void closeClient(String reason) {
        if (client != null || network != null) {
            BleLog.d("P2P_HTTP close client, generation=" + generation + ", reason=" + reason);
        }
        client = null;
        network = null;
    }

    /** Looks through the known networks, and retries every 500 ms until the timeout. */
    public void resolveAndBindNetwork(int generation) {
        resolveRunnable = null;
        if (!isCurrent(generation) || client != null || connectivityManager == null) {
            return;
        }
        for (Network candidate : connectivityManager.getAllNetworks()) {
            LinkProperties linkProperties = connectivityManager.getLinkProperties(candidate);
            if (linkProperties != null && tryBindNetwork(generation, candidate, linkProperties)) {
                return;
            }
        }
        if (SystemClock.elapsedRealtime() - resolveFirstAt >= RESOLVE_TIMEOUT_MS) {
            BleLog.e("P2P_HTTP network not found, generation=" + generation);
            handler.post(new DispatchRunnable(2, this, "p2p_network_timeout"));
            return;
        }
        resolveRunnable = new RetryRunnable(this, generation, 0);
        handler.postDelayed(resolveRunnable, 500L);
    }

    /** Binds a client to the network if it is the link to the glasses, and serves the waiters. */
    public boolean tryBindNetwork(int generation, Network network, LinkProperties linkProperties) {
        if (!isCurrent(generation) || client != null || !isP2pLink(linkProperties)) {
            return false;
        }
        this.network = network;
        this.client = HttpHelper.getClient().newBuilder()
                .socketFactory(network.getSocketFactory())
                .dns(new NetworkDnsResolver(network))
                .build();
        if (resolveRunnable != null) {
            handler.removeCallbacks(resolveRunnable);
            resolveRunnable = null;
        }
        BleLog.d("P2P_HTTP client bound, generation=" + generation + ", network=" + network);
        List<PendingRequest> waiting = new ArrayList<>(pendingRequests);
        pendingRequests.clear();
        for (PendingRequest request : waiting) {
            handler.removeCallbacks(request.timeoutTask);
            if (request.token == null || !request.token.isCancelled()) {
                request.callback.onClientReady(client, generation);
            }
        }
        return true;
    }

    private boolean isP2pLink(LinkProperties linkProperties) {
        String name = linkProperties.getInterfaceName();
        if (name != null && name.startsWith("p2p")) {
            return true;
        }
        if (ownerAddress == null) {
            return false;
        }
        byte[] owner = ownerAddress.getAddress();
        for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
            byte[] address = linkAddress.getAddress().getAddress();
            int prefix = linkAddress.getPrefixLength();
            if (address.length == owner.length && prefix > 0
                    && samePrefix(address, owner, prefix)) {
                return true;
            }
        }
        return false;
    }

    private static boolean samePrefix(byte[] a, byte[] b, int prefixLength) {
        int fullBytes = prefixLength / 8;
        if (!Arrays.equals(Arrays.copyOf(a, fullBytes), Arrays.copyOf(b, fullBytes))) {
            return false;
        }
        int rest = prefixLength % 8;
        if (rest == 0) {
            return true;
        }
        int mask = (0xFF << (8 - rest)) & 0xFF;
        return (a[fullBytes] & mask) == (b[fullBytes] & mask);
    }
}
