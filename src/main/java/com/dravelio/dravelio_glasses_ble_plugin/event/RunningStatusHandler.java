/*
 * Sets a ListenerAdapter that wraps this handler as the connection's feature active state
 * listener, the same setter FeatureStateHandler uses with a logging-only listener.
 */
package com.dravelio.dravelio_glasses_ble_plugin.event;

import app.events.ListenerAdapter;

import com.dravelio.glasses.conn.CRPBleConnection;
import com.dravelio.dravelio_glasses_ble_plugin.base.BaseConnectionEventChannelHandler;

public class RunningStatusHandler extends BaseConnectionEventChannelHandler {

    public static final RunningStatusHandler instance = new RunningStatusHandler();

    public static RunningStatusHandler getInstance() {
        return instance;
    }

    @Override
    public void setConnListener(CRPBleConnection connection) {
        connection.setFeatureActiveStateListener(new ListenerAdapter(this));
    }
}
