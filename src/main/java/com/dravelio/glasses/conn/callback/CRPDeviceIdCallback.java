/*
 * Callback that receives the device id as a single string.
 */
package com.dravelio.glasses.conn.callback;

public interface CRPDeviceIdCallback {
    void onDeviceId(String deviceId);
}
