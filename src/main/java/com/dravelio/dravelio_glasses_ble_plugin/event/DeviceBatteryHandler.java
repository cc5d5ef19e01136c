/*
 * Sets a ListenerAdapter that wraps this handler as the connection's battery listener, so battery
 * updates reach the handler through that adapter.
 */
package com.dravelio.dravelio_glasses_ble_plugin.event;

import app.events.ListenerAdapter;

import com.dravelio.glasses.conn.CRPBleConnection;
import com.dravelio.dravelio_glasses_ble_plugin.base.BaseConnectionEventChannelHandler;
import com.dravelio.dravelio_glasses_ble_plugin.common.MyLog;

public class DeviceBatteryHandler extends BaseConnectionEventChannelHandler {

    public static final DeviceBatteryHandler instance = new DeviceBatteryHandler();
    /**
     * Per-instance log tag, used by setConnListener in place of a literal string.
     */
    public final String tag = "DeviceBatteryHandler";

    public static DeviceBatteryHandler getInstance() {
        return instance;
    }

    @Override
    public void setConnListener(CRPBleConnection connection) {
        MyLog.i(tag, "setConnListener");
        connection.setBatteryListener(new ListenerAdapter(this));
    }

}
