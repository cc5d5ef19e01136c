/*
 * Joins the glasses over Wi-Fi Direct (P2P transport): discovers peers (retrying discovery a few
 * times), takes the peer that owns a group, stops discovery and connects to it as a client. Once
 * the group is formed it polls the group info until the owner's address is known, hands that to
 * P2pHttpManager, and reports success if the attempt is still the current one.
 */
package com.dravelio.wifi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import com.dravelio.glasses.util.BleLog;

/**
 * Runs one attempt at a time under a generation number; posted work carrying an older number is
 * dropped by the checks in handleConnectSuccess and startGroupInfoPolling.
 */
@SuppressLint("MissingPermission")
public class WifiP2pConnector implements WifiConnector {
    /**
     * A failed discovery posts work one second later while discoverRetries is below this, and
     * reports disabled otherwise.
     */
    public static final int MAX_DISCOVER_RETRIES = 3;
    /**
     * With a poll 500 ms apart, 20 polls give the owner's address about ten seconds to appear
     * before the attempt reports disabled.
     */
    public static final int MAX_GROUP_INFO_POLLS = 20;
    /**
     * Static, so every instance draws from one counter and no generation value is handed out
     * twice, even across connectors made for different attempts.
     */
    private static int lastGeneration;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public Context context;
    public WifiP2pManager p2pManager;
    public WifiP2pManager.Channel channel;
    /**
     * The first group-owner peer found; once set, later peer broadcasts and peer lists are ignored
     * for this attempt.
     */
    public WifiP2pDevice targetDevice;
    public int discoverRetries;
    public int groupInfoPolls;
    /**
     * This attempt's number; connect and disconnect each take a fresh one from lastGeneration.
     */
    public int generation;
    public ConnectionListener connectionListener;
    public BroadcastReceiver receiver;

    public static final class DiscoverListener implements WifiP2pManager.ActionListener {
        public final WifiP2pConnector connector;
        public final ConnectionListener listener;

        public DiscoverListener(WifiP2pConnector connector, ConnectionListener listener) {
            this.connector = connector;
            this.listener = listener;
        }

        @Override
        public void onSuccess() {
            BleLog.d("p2p discover peers started");
        }

        @Override
        public void onFailure(int reason) {
            BleLog.e("p2p discover peers failed, reason = " + reason + ", retries = " + connector.discoverRetries);
            if (connector.discoverRetries < MAX_DISCOVER_RETRIES) {
                connector.handler.postDelayed(new DispatchRunnable(1, this, listener), 1000L);
            } else {
                listener.onWifiDisabled();
            }
        }
    }

    public static final class StopDiscoverListener implements WifiP2pManager.ActionListener {
        public final WifiP2pConnector connector;

        public StopDiscoverListener(WifiP2pConnector connector) {
            this.connector = connector;
        }

        // Either way the connection to the chosen peer is made next.
        @Override
        public void onSuccess() {
            connector.handler.post(new TaskRunnable(0, new ConnectListener(connector)));
        }

        @Override
        public void onFailure(int reason) {
            connector.handler.post(new TaskRunnable(0, new ConnectListener(connector)));
        }
    }

    public static final class ConnectListener implements WifiP2pManager.ActionListener {
        public final WifiP2pConnector connector;

        public ConnectListener(WifiP2pConnector connector) {
            this.connector = connector;
        }

        @Override
        public void onSuccess() {
            BleLog.d("p2p connect requested, waiting for the group");
        }

        @Override
        public void onFailure(int reason) {
            BleLog.e("p2p connect failed, reason = " + reason);
            connector.connectionListener.onWifiDisabled();
        }
    }

    @Override
    public void connect(Context context, String ssid, String password, ConnectionListener listener) {
        // Reset under the lock because handleConnectSuccess is synchronized and compares
        // generation when posted work runs.
        synchronized (this) {
            generation = ++lastGeneration;
            connectionListener = listener;
            discoverRetries = 0;
            groupInfoPolls = 0;
            targetDevice = null;
        }
        // The application context outlives any activity that calls connect, and disconnect
        // unregisters the receiver from this same context.
        this.context = context.getApplicationContext();
        p2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        // Without Wi-Fi Direct the attempt fails at once and registers nothing.
        if (p2pManager == null) {
            BleLog.e("wifi p2p not supported");
            listener.onWifiDisabled();
            return;
        }
        // Channel results, such as those of requestPeers and requestConnectionInfo, are delivered
        // on the main looper.
        channel = p2pManager.initialize(this.context, Looper.getMainLooper(), null);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(intent.getAction())) {
                    onPeersChanged();
                } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(intent.getAction())) {
                    WifiP2pInfo info = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
                    // Only a formed group moves on; the generation read here is the field's value
                    // when the broadcast arrives, not when the receiver was made.
                    if (info != null && info.groupFormed) {
                        handler.post(new GenerationRunnable(WifiP2pConnector.this, generation, 0));
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        // Not exported, so other apps cannot send these actions to the receiver; the system's
        // Wi-Fi Direct broadcasts still arrive.
        this.context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        // Peers come back as PEERS_CHANGED broadcasts; this listener only learns whether discovery
        // started.
        p2pManager.discoverPeers(channel, new DiscoverListener(this, listener));
    }

    public void onPeersChanged() {
        if (targetDevice != null) {
            return;
        }
        p2pManager.requestPeers(channel, peers -> {
            // Checked again inside the result because several broadcasts can each start a request
            // before the first result sets targetDevice; the first result holding a group owner
            // wins.
            if (targetDevice != null) {
                return;
            }
            for (WifiP2pDevice device : peers.getDeviceList()) {
                // The glasses are recognised only by owning a group: the first such device in list
                // order is taken, with no name or address compared, and if none owns a group
                // nothing happens until the next broadcast.
                if (device.isGroupOwner()) {
                    BleLog.d("p2p found glasses: " + device.deviceName);
                    targetDevice = device;
                    handler.post(new TaskRunnable(1, new StopDiscoverListener(this)));
                    return;
                }
            }
        });
    }

    public void stopPeerDiscovery() {
        p2pManager.stopPeerDiscovery(channel, new StopDiscoverListener(this));
    }

    public static void connectToDevice(WifiP2pConnector connector, WifiP2pDevice device) {
        // A null device makes no request and reports nothing.
        if (device == null) {
            return;
        }
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device.deviceAddress;
        // Intent 0 is the lowest on the 0 to 15 scale, asking the framework to make this phone the
        // client and leave the glasses as group owner.
        config.groupOwnerIntent = 0;
        connector.p2pManager.connect(connector.channel, config, new ConnectListener(connector));
    }

    /**
     * Ignores group-formed work of an older attempt; the poll counter is reset so each formed
     * group gets the full polling budget.
     */
    public synchronized void handleConnectSuccess(int generation) {
        if (generation != this.generation) {
            return;
        }
        BleLog.d("p2p group formed, generation = " + generation);
        groupInfoPolls = 0;
        startGroupInfoPolling(generation);
    }

    public void startGroupInfoPolling(int generation) {
        // Checked before each poll, so polling of an attempt that was replaced or disconnected
        // stops the next time this runs.
        synchronized (this) {
            if (generation != this.generation) {
                return;
            }
        }
        p2pManager.requestConnectionInfo(channel, info -> {
            // The owner's address is what P2pHttpManager matches network links against; success is
            // posted carrying this same generation.
            if (info != null && info.groupFormed && info.groupOwnerAddress != null) {
                P2pHttpManager.getInstance().prepare(context, generation, info.groupOwnerAddress);
                handler.post(new GenerationRunnable(this, generation, 1));
            } else if (groupInfoPolls++ < MAX_GROUP_INFO_POLLS) {
                handler.postDelayed(new GenerationRunnable(this, generation, 2), 500L);
            } else {
                connectionListener.onWifiDisabled();
            }
        });
    }

    @Override
    public void disconnect() {
        // A fresh number is taken before teardown, so posted work of the attempt being closed
        // already fails its generation checks.
        synchronized (this) {
            generation = ++lastGeneration;
        }
        if (receiver != null) {
            try {
                // IllegalArgumentException here means the receiver was not registered; it is
                // caught so teardown still goes on to remove the group.
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                BleLog.w("p2p receiver not registered");
            }
            receiver = null;
        }
        if (p2pManager != null && channel != null) {
            // Passed no listener, so whether removing the group succeeded is never reported.
            p2pManager.removeGroup(channel, null);
        }
    }
}
