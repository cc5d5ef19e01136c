/*
 * Joins the hotspot the glasses open (AP transport) with the SSID and password they were given,
 * through a Wi-Fi network request; once the network is there the process is bound to it, so the
 * default HTTP client reaches the glasses' file server. Lost or unavailable reports disabled.
 */
package com.dravelio.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dravelio.glasses.util.BleLog;

/**
 * Fields are set by connect on the caller's thread and read later by the posted work and the
 * network callback; the callback is kept in networkCallback so that disconnect can unregister it.
 */
public class ApWifiConnection implements WifiConnector {
    /**
     * Bound to the main looper, so what connect posts runs on the main thread whichever thread
     * calls connect.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Context context;
    public String ssid;
    public String password;
    public ConnectionListener listener;
    public ConnectivityManager connectivityManager;
    public ConnectivityManager.NetworkCallback networkCallback;

    @Override
    public void connect(Context context, String ssid, String password, ConnectionListener listener) {
        this.context = context;
        this.ssid = ssid;
        this.password = password;
        this.listener = listener;
        handler.post(new TaskRunnable(2, this));
    }

    public void runConnect() {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reads context, ssid and listener, so connect must have stored them first; a null or
        // empty SSID, or no connectivity service, reports disabled at once and makes no request.
        if (connectivityManager == null || TextUtils.isEmpty(ssid)) {
            BleLog.e("ap wifi connect impossible, ssid = " + ssid);
            listener.onWifiDisabled();
            return;
        }
        WifiNetworkSpecifier.Builder specifier = new WifiNetworkSpecifier.Builder().setSsid(ssid);
        // With no passphrase the specifier describes an open network, so an empty password joins a
        // hotspot without security.
        if (!TextUtils.isEmpty(password)) {
            specifier.setWpa2Passphrase(password);
        }
        // NetworkRequest.Builder asks for internet capability by default; removing it lets the
        // glasses' hotspot, which offers none, satisfy the request.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier.build())
                .build();
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                BleLog.d("ap wifi available: " + network);
                // Every socket the process opens from now on, the default HTTP client's included,
                // goes over the hotspot until it is unbound.
                connectivityManager.bindProcessToNetwork(network);
                listener.onWifiEnabled();
            }

            @Override
            public void onUnavailable() {
                BleLog.e("ap wifi unavailable");
                listener.onWifiDisabled();
            }

            @Override
            public void onLost(Network network) {
                BleLog.e("ap wifi lost: " + network);
                // Unbinding returns the process's traffic to the system default network.
                connectivityManager.bindProcessToNetwork(null);
                listener.onWifiDisabled();
            }
        };
        connectivityManager.requestNetwork(request, networkCallback);
    }

    @Override
    public void disconnect() {
        // Does nothing before a request was made or after an earlier disconnect, since
        // networkCallback is null then; unbinding comes first so no new socket goes to a network
        // being released.
        if (connectivityManager != null && networkCallback != null) {
            connectivityManager.bindProcessToNetwork(null);
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (IllegalArgumentException e) {
                BleLog.w("ap wifi callback not registered");
            }
            networkCallback = null;
        }
    }
}
