/*
 * Picks a local IPv4 address that looks like it is on the same network as the host in
 * WifiInfoProvider's base URL. Candidates come first from Wi-Fi networks known to
 * ConnectivityManager and then from every network interface. The first candidate whose first three
 * octets occur in the base URL is returned. The method returns null when
 * there is no ConnectivityManager, no candidate, no base URL or no match, or when anything throws.
 */
package com.dravelio.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.text.TextUtils;
import android.util.Log;

import com.dravelio.wifi.WifiInfoProvider;
import com.dravelio.glasses.util.BleLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IpUtil {

    // 通过连接的wifi去缩小搜索的范围
    public static String getLocalIpAddress(Context context) {
        try {
            // Wi-Fi link addresses are added before interface addresses, so they are tested first,
            // and a repeated address does no harm because the first match returns.
            List<String> hostAddressList = new ArrayList<>();

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // 搜索所有已有的 当前连接的wifi 名下ip
                Network[] allNetworks = connectivityManager.getAllNetworks();
                BleLog.d("allNetworks count: " + allNetworks.length);
                for (Network network : allNetworks) {
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                    if (networkCapabilities == null) {
                        continue;
                    }
                    boolean isWifi = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                    BleLog.d("isWifi: " + isWifi);
                    if (!isWifi) {
                        continue;
                    }
                    LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
                    if (linkProperties == null) {
                        continue;
                    }

                    for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
                        InetAddress netAddress = linkAddress.getAddress();
                        // Only non-loopback IPv4 addresses from Wi-Fi links are kept.
                        if(netAddress instanceof Inet4Address && !netAddress.isLoopbackAddress()) {
                            BleLog.d("connectivityManager host: " + netAddress.getHostAddress());
                            hostAddressList.add(netAddress.getHostAddress());
                        }
                    }
                }

                for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    BleLog.d("networkInterface name: " + networkInterface.getName());
                    for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
                        if (inetAddress instanceof Inet4Address) {
                            BleLog.d("networkInterface host: " + inetAddress.getHostAddress());
                            hostAddressList.add(inetAddress.getHostAddress());
                        }
                    }
                }

                String localhost = WifiInfoProvider.getInstance().getBaseUrl();
                // Without a base URL there is nothing to compare against, so the method gives up.
                if (hostAddressList.isEmpty() || TextUtils.isEmpty(localhost)) {
                    return null;
                }

                // An address matches when its first three octets (with the dot after them) occur
                // in the base URL, e.g. 192.168.43.5 matches a base URL on 192.168.43.x.
                for (String hostAddress : hostAddressList) {
                    if (localhost.contains(hostAddress.substring(0, hostAddress.lastIndexOf('.') + 1))) {
                        return hostAddress;
                    }
                }
            }
        } catch (Exception e) {
            // Every exception, such as a missing permission, is logged and ends in null.
            Log.e("IpUtil", "getIpFromConnectivityManager failed", e);
        }
        return null;
    }

}
