/*
 * Resolves hosts on one given Network and returns every address as a list; UnknownHostException
 * from Network.getAllByName passes straight to the caller.
 */
package com.dravelio.wifi;

import android.net.Network;

import okhttp3.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

public final class NetworkDnsResolver implements Dns {
    public final Network network;

    public NetworkDnsResolver(Network network) {
        this.network = network;
    }

    @Override
    public final List<InetAddress> lookup(String host) throws UnknownHostException {
        return Arrays.asList(this.network.getAllByName(host));
    }
}
