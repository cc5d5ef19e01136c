/*
 * Installs a feature state listener whose only effect is to log each RunningStatus; nothing is
 * sent to an event channel.
 */
package com.dravelio.dravelio_glasses_ble_plugin.event;

import com.dravelio.glasses.conn.CRPBleConnection;
import com.dravelio.glasses.conn.listener.CRPFeatureStateListener;
import com.dravelio.glasses.conn.protos.RunningStatus;
import com.dravelio.dravelio_glasses_ble_plugin.base.BaseConnectionEventChannelHandler;
import com.dravelio.dravelio_glasses_ble_plugin.common.MyLog;

public class FeatureStateHandler extends BaseConnectionEventChannelHandler {

    public static final FeatureStateHandler instance = new FeatureStateHandler();

    public static FeatureStateHandler getInstance() {
        return instance;
    }

    @Override
    public void setConnListener(CRPBleConnection connection) {
        // ConnEveChlRegister.register does not include this handler. RunningStatusHandler calls
        // the same setFeatureActiveStateListener on the connection, with a ListenerAdapter
        // instead.
        connection.setFeatureActiveStateListener(new CRPFeatureStateListener() {
            @Override
            public void onFeatureStateChanged(RunningStatus runningStatus) {
                MyLog.d("FeatureStateHandler", "onFeatureStateChanged: runningStatus: " + runningStatus);
            }
        });
    }

}
