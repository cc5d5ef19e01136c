/*
 * Listener given each connection state; ConnectionStateNotifier passes BluetoothProfile state
 * values such as CONNECTED.
 */
package com.dravelio.glasses.conn.listener;

public interface CRPBleConnectionStateListener {
    void onConnectionStateChange(int newState);
}
