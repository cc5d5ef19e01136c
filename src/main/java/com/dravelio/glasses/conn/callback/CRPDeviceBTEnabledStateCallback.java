/*
 * Callback told, as one boolean, whether Bluetooth is enabled on the device.
 */
package com.dravelio.glasses.conn.callback;

public interface CRPDeviceBTEnabledStateCallback {
    void onDeviceBTEnabledState(boolean enabled);
}
