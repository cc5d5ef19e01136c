/*
 * Creates the connector for a transport: P2P yields WifiP2pConnector, and every other value, null
 * included, yields ApWifiConnection; each choice is logged.
 */
package com.dravelio.wifi;

import com.dravelio.glasses.conn.type.CRPWifiTransport;
import com.dravelio.glasses.util.BleLog;

public final class WifiConnectionFactory implements WifiConnectionManager.ConnectionFactory {
    @Override
    public final WifiConnector createConnection(CRPWifiTransport transport) {
        // Compared by identity, so only the P2P constant selects the Wi-Fi Direct connector.
        if (transport == CRPWifiTransport.P2P) {
            BleLog.d("createConnection use wifi p2p mode");
            return new WifiP2pConnector();
        }
        BleLog.d("createConnection use wifi ap mode");
        return new ApWifiConnection();
    }
}
