/*
 * Records the transport (AP or Wi-Fi Direct) chosen for the glasses' Wi-Fi, with a generation
 * that moves on each time a transport is set or reset, so that late results of an older enable
 * attempt can be told apart (WifiEnabler, GlassesBleConnection.resyncWifi). It builds the
 * connector for a transport through its ConnectionFactory and tears the link down on disconnect.
 */
package com.dravelio.wifi;

import com.dravelio.glasses.conn.type.CRPWifiTransport;

public final class WifiConnectionManager {
    public static int generation;
    public static CRPWifiTransport transport;
    public static WifiConnector connector;
    public static ConnectionFactory factory = new WifiConnectionFactory();

    public interface ConnectionFactory {
        WifiConnector createConnection(CRPWifiTransport transport);
    }

    public static synchronized boolean isCurrentGeneration(int attempt) {
        return attempt == generation;
    }

    public static synchronized int getTransportGeneration() {
        return generation;
    }

    public static synchronized CRPWifiTransport getTransport() {
        return transport;
    }

    public static synchronized void setTransport(CRPWifiTransport newTransport) {
        transport = newTransport;
        generation++;
    }

    public static synchronized boolean isTransportChanged(CRPWifiTransport newTransport) {
        return transport != newTransport;
    }

    public static synchronized void resetTransport() {
        transport = null;
        generation++;
    }

    public static CRPWifiTransport resolveTransport() {
        return WifiTransportResolver.resolveTransport(false);
    }

    public static synchronized boolean isUsingP2p() {
        return transport == CRPWifiTransport.P2P;
    }

    /** A failed enable attempt of the current generation leaves no transport in force. */
    public static synchronized void clearCommitted() {
        transport = null;
    }

    /** Undoes the transport just set by an enable attempt that failed before it was sent. */
    public static synchronized void clearPending() {
        transport = null;
    }

    public static synchronized WifiConnector forTransport(CRPWifiTransport forTransport) {
        if (connector != null) {
            connector.disconnect();
        }
        connector = factory.createConnection(forTransport);
        return connector;
    }

    public static void disconnect() {
        WifiConnector current;
        synchronized (WifiConnectionManager.class) {
            current = connector;
            connector = null;
        }
        if (current != null) {
            current.disconnect();
        }
        P2pHttpManager manager = P2pHttpManager.getInstance();
        manager.handler.post(new DispatchRunnable(2, manager, "wifi_disconnect"));
    }
}
