/*
 * Mutable holder for a connection request: the device address and whether to auto-connect, which
 * stay null and false until their setters run.
 */
package com.dravelio.dravelio_glasses_ble_plugin.model;

public class ConnectBean {
    private String address;
    private boolean autoConnect;

    public String getAddress() {
        return address;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }
}
