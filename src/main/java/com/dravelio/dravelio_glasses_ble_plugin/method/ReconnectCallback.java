/*
 * Serves reConnectDevice in two roles for the handler and the saved address: apply builds the
 * connect source for that address, and accept completes a successful reconnect. Which role runs
 * depends on where the instance is passed.
 */
package com.dravelio.dravelio_glasses_ble_plugin.method;

import com.dravelio.glasses.conn.CRPBleConnection;
import com.dravelio.dravelio_glasses_ble_plugin.common.MyLog;
import com.dravelio.dravelio_glasses_ble_plugin.conncet.DeviceConnectHelper;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

public final class ReconnectCallback implements Function, Consumer {
    public final ConnectionMethodHandler connectionMethodHandler;
    public final String address;

    public ReconnectCallback(ConnectionMethodHandler connectionMethodHandler, String address) {
        this.connectionMethodHandler = connectionMethodHandler;
        this.address = address;
    }

    @Override
    public void accept(Object obj) {
        CRPBleConnection connection = (CRPBleConnection) obj;
        MyLog.d("ConnectionMethod", "reConnectDevice success callback, address=" + address);
        // Same completion as a manual connect, which stores the connection and saves the address,
        // but there is no result to answer.
        connectionMethodHandler.onConnectionEstablished(connection, address);
        // Cleared only after the connection is stored, so a new attempt cannot start before then.
        connectionMethodHandler.connecting.set(false);
    }

    @Override
    public Object apply(Object obj) {
        // Reads context when the call runs, so it uses whatever context the handler holds when the
        // delayed connect starts.
        return DeviceConnectHelper.getInstance().getConnectObservable(connectionMethodHandler.context, address);
    }
}
