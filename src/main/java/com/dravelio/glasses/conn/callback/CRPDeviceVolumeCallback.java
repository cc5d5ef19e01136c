/*
 * Callback that receives the device volume as one integer value.
 */
package com.dravelio.glasses.conn.callback;

public interface CRPDeviceVolumeCallback {
    void onDeviceVolume(int volume);
}
