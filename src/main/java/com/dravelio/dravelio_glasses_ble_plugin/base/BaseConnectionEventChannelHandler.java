/*
 * Event channel handler that must also attach its listeners to a given CRPBleConnection.
 */
package com.dravelio.dravelio_glasses_ble_plugin.base;

import com.dravelio.glasses.conn.CRPBleConnection;

public abstract class BaseConnectionEventChannelHandler extends BaseEventChannelHandler{



    public abstract void setConnListener(CRPBleConnection connection);
}
