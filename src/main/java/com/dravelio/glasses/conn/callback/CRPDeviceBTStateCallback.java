/*
 * Callback that receives the device's Bluetooth state as one NewBtState message.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.protos.NewBtState;

public interface CRPDeviceBTStateCallback {
    void onDeviceBTState(NewBtState state);
}
