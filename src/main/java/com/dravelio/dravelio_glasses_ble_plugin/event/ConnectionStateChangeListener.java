/*
 * Listens for connection state changes of the glasses and updates the shared connected flag in
 * DeviceConnectHelper. It then posts the new state as JSON to the main looper, where
 * HandlerEmitTask kind 0 passes it to the ConnectionStateHandler's sink.
 */
package com.dravelio.dravelio_glasses_ble_plugin.event;

import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.dravelio.glasses.conn.CRPBleConnection;
import com.dravelio.glasses.conn.listener.CRPBleConnectionStateListener;
import com.dravelio.dravelio_glasses_ble_plugin.common.GsonUtils;
import com.dravelio.dravelio_glasses_ble_plugin.common.MyLog;
import com.dravelio.dravelio_glasses_ble_plugin.conncet.DeviceConnectHelper;
import com.dravelio.dravelio_glasses_ble_plugin.model.ConnectStateBean;

public final class ConnectionStateChangeListener implements CRPBleConnectionStateListener {

    public final ConnectionStateHandler handler;
    public final CRPBleConnection connection;

    public ConnectionStateChangeListener(ConnectionStateHandler handler, CRPBleConnection connection) {
        this.handler = handler;
        this.connection = connection;
    }

    @Override
    public final void onConnectionStateChange(int newState) {
        MyLog.d("ConnectionStateHandler", "onConnectionStateChange: newState = " + newState);
        // Any state other than STATE_CONNECTED, including connecting and disconnecting, counts as
        // not connected.
        if (newState != BluetoothProfile.STATE_CONNECTED) {
            DeviceConnectHelper.getInstance().setConnected(false);
        } else {
            DeviceConnectHelper.getInstance().setConnected(true);
            // Time is synced each time a connected state is reported, and before the JSON is
            // posted.
            this.connection.syncTime();
        }

        ConnectStateBean bean = new ConnectStateBean();
        bean.setConnectState(newState);
        // autoConnect is always reported as true here, whatever the state.
        bean.setAutoConnect(true);
        String json = GsonUtils.get().toJson(bean, ConnectStateBean.class);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new HandlerEmitTask(handler, json, 0));
    }
}
