/*
 * Carries two untyped values and serves reConnectDevice in two roles. With the handler as first
 * and the address as second, apply builds the connect source for that address, and accept
 * completes a successful reconnect. Which role runs depends on where the instance is passed, and
 * the casts assume that pairing.
 */
package com.dravelio.dravelio_glasses_ble_plugin.method;

import com.dravelio.glasses.conn.CRPBleConnection;
import com.dravelio.dravelio_glasses_ble_plugin.common.MyLog;
import com.dravelio.dravelio_glasses_ble_plugin.conncet.DeviceConnectHelper;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

public final class ReconnectCallback implements Function, Consumer {
    /**
     * apply and accept cast this to ConnectionMethodHandler, so their callers must pass the
     * handler here.
     */
    public final Object first;
    public final Object second;

    public ReconnectCallback(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void accept(Object obj) {
        ConnectionMethodHandler connectionMethodHandler = (ConnectionMethodHandler) this.first;
        String address = (String) this.second;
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
        ConnectionMethodHandler connectionMethodHandler = (ConnectionMethodHandler) this.first;
        String address = (String) this.second;
        // Reads context when the call runs, so it uses whatever context the handler holds when the
        // delayed connect starts.
        return DeviceConnectHelper.getInstance().getConnectObservable(connectionMethodHandler.context, address);
    }
}
