/*
 * Forwards calls to a BluetoothAdapter that may be null.
 */
package com.dravelio.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Set;

/**
 * Thin wrapper around the system {@link BluetoothAdapter}.
 */
public class BluetoothWrapper {

    public final BluetoothAdapter adapter;

    public BluetoothWrapper(BluetoothAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Dereferences the adapter without a null check, so callers should confirm hasAdapter first;
     * the same holds for getBondedDevices.
     */
    public BluetoothDevice getRemoteDevice(String address) {
        return adapter.getRemoteDevice(address);
    }

    public boolean hasAdapter() {
        return adapter != null;
    }

    public boolean isEnabled() {
        // Short-circuits so that a missing adapter reads as disabled instead of throwing.
        return adapter != null && adapter.isEnabled();
    }

    @SuppressLint("MissingPermission")
    public Set<BluetoothDevice> getBondedDevices() {
        return adapter.getBondedDevices();
    }
}
