/*
 * Holds the mutable state of one OTA attempt: target device and listener, retry bookkeeping,
 * progress flags and an OTAState value in which DONE, ERROR and ABORTED count as terminal. Nothing
 * here enforces transitions, and callers set the fields directly.
 */
package com.dravelio.jieli;

import android.bluetooth.BluetoothDevice;

import com.dravelio.glasses.conn.listener.CRPOtaListener;

class OTASession {
    public String address;
    public BluetoothDevice device;
    public CRPOtaListener listener;
    public int lastProgress;
    public boolean singleBackup;
    public boolean retryPending;
    public boolean progressStartingSent;
    public boolean singleBackupKnown;
    public boolean downloadStarted;
    public boolean finished;
    /**
     * Set by completeDownload once onDownloadComplete has been sent, so it is sent once per
     * session.
     */
    public boolean downloadCompleted;
    public OTAState state;

    public enum OTAState {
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
        return state == OTAState.DONE || state == OTAState.ERROR || state == OTAState.ABORTED;
    }
}
