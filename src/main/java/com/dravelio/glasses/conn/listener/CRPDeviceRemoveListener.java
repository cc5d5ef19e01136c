/*
 * Listener told, with no arguments, when the device is removed.
 */
package com.dravelio.glasses.conn.listener;

public interface CRPDeviceRemoveListener {
    void onDeviceRemove();
}
