package com.dravelio.dravelio_glasses_ble_plugin.model;

/**
 * The connection state sent on the connection state channel: a BluetoothProfile.STATE_* value
 * and whether the connection is an automatic one. Gson writes the field names as the JSON keys.
 */
public class ConnectStateBean {
    private int connectState;
    private boolean autoConnect;

    public void setConnectState(int connectState) {
        this.connectState = connectState;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }
}
