/*
 * Holds the connection-state listener of one GlassesBleConnection and passes it the main link's
 * states (BluetoothProfile values). A listener set while the link is already connected is told
 * CONNECTED at once.
 */
package com.dravelio.glasses.impl;

import android.bluetooth.BluetoothProfile;

import com.dravelio.glasses.conn.listener.CRPBleConnectionStateListener;

public class ConnectionStateNotifier {

    private CRPBleConnectionStateListener listener;
    private int state = BluetoothProfile.STATE_DISCONNECTED;

    public void setListener(CRPBleConnectionStateListener listener) {
        int current;
        synchronized (this) {
            this.listener = listener;
            current = state;
        }
        if (listener != null && current == BluetoothProfile.STATE_CONNECTED) {
            listener.onConnectionStateChange(current);
        }
    }

    public void onConnectionStateChange(int newState) {
        CRPBleConnectionStateListener l;
        synchronized (this) {
            state = newState;
            l = listener;
        }
        if (l != null) {
            l.onConnectionStateChange(newState);
        }
    }
}
