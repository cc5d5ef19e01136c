/*
 * Holds the mutable state of one OTA attempt: target device and listener, retry bookkeeping,
 * progress flags and a State value in which DONE, ERROR and ABORTED count as terminal. Nothing
 * here enforces transitions, and callers set the fields directly.
 */
package com.dravelio.jieli;

import android.bluetooth.BluetoothDevice;

import com.dravelio.glasses.conn.listener.CRPOtaListener;

class OtaSession {
    public String address;
    public BluetoothDevice device;
    public CRPOtaListener listener;
    public int retryTimes;
    public boolean initialConnected;
    public boolean retryPending;
    public boolean waitingForReconnect;
    public boolean loaderUpgradeStarted;
    public boolean firmwareStarted;
    public boolean finished;
    public State state;

    public enum State {
        IDLE,
        CONNECTING_INITIAL,
        INIT_CONNECTED,
        UPGRADING_LOADER,
        WAITING_LOADER,
        CONNECTING_LOADER,
        UPGRADING_FIRMWARE,
        DONE,
        ERROR,
        ABORTED
    }

    public final boolean isTerminal() {
        return state == State.DONE || state == State.ERROR || state == State.ABORTED;
    }
}
