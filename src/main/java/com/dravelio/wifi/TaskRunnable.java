/*
 * Posted task chosen by kind: 0 connects the listener's WifiP2pConnector to its targetDevice, and
 * 1 stops peer discovery. Any other kind runs ApWifiConnection.runConnect.
 */
package com.dravelio.wifi;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                WifiP2pConnector connector = ((WifiP2pConnector.ConnectListener)target).connector;
                // targetDevice is read when the task runs, not when it was posted, so any later
                // change to it is used.
                WifiP2pConnector.connectToDevice(connector, connector.targetDevice);
                return;
            case 1:
                ((WifiP2pConnector.StopDiscoverListener)target).connector.stopPeerDiscovery();
                return;
            default:
                ((ApWifiConnection)target).runConnect();
        }
    }
}
