/*
 * Sends connection state changes to this handler's channel by installing a
 * ConnectionStateChangeListener that holds both this handler and the connection it is attached to.
 */
package com.dravelio.dravelio_glasses_ble_plugin.event;

import com.dravelio.glasses.conn.CRPBleConnection;
import com.dravelio.dravelio_glasses_ble_plugin.base.BaseConnectionEventChannelHandler;
import com.dravelio.dravelio_glasses_ble_plugin.common.MyLog;

public class ConnectionStateHandler extends BaseConnectionEventChannelHandler {

    /**
     * Shared instance registered on the connection state channel.
     */
    public static final ConnectionStateHandler instance = new ConnectionStateHandler();

    public static ConnectionStateHandler getInstance() {
        return instance;
    }

    @Override
    public void setConnListener(CRPBleConnection connection) {
        MyLog.d("ConnectionStateHandler", "setConnListener");
        connection.setConnectionStateListener(new ConnectionStateChangeListener(this, connection));
    }

}
