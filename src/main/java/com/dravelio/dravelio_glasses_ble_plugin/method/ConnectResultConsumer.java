/*
 * Receives the outcome of a connect attempt started by connectDevice and answers the waiting
 * result. One class serves both outcomes: kind 0 receives the connection and completes it through
 * the handler, and any other kind receives the error. In either case it clears the handler's
 * connecting flag, so another attempt may start.
 */
package com.dravelio.dravelio_glasses_ble_plugin.method;

import com.dravelio.glasses.conn.CRPBleConnection;
import com.dravelio.dravelio_glasses_ble_plugin.common.MyLog;

import io.flutter.plugin.common.MethodChannel;

import io.reactivex.rxjava3.functions.Consumer;

public final class ConnectResultConsumer implements Consumer {
    // 0 handles the established connection, any other value handles the connect error
    public final int kind;
    public final ConnectionMethodHandler handler;
    public final String address;
    public final MethodChannel.Result callback;

    public ConnectResultConsumer(ConnectionMethodHandler connectionMethodHandler, String address, MethodChannel.Result result, int kind) {
        this.kind = kind;
        this.handler = connectionMethodHandler;
        this.address = address;
        this.callback = result;
    }

    @Override
    public final void accept(Object obj) {
        // Both branches clear connecting before replying, so a caller that reacts to the reply can
        // connect again at once.
        switch (this.kind) {
            case 0:
                CRPBleConnection connection = (CRPBleConnection) obj;
                MyLog.d("ConnectionMethod", "connectDevice subscribe success, address=" + this.address);
                // The connection is stored and the address saved before the reply, so commands
                // sent after a success find the connection.
                this.handler.onConnectionEstablished(connection, this.address);
                this.handler.connecting.set(false);
                this.callback.success(null);
                return;
            default:
                Throwable throwable = (Throwable) obj;
                MyLog.e("ConnectionMethod", "connectDevice subscribe failed, address=" + this.address + ", message=" + throwable.getMessage(), throwable);
                this.handler.connecting.set(false);
                // Only the throwable's message is passed on; the full throwable goes to the log.
                this.callback.error("CONNECT_FAILED", "connect error: " + throwable.getMessage(), null);
                return;
        }
    }
}
