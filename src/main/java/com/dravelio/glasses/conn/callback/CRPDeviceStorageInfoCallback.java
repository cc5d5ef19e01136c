/*
 * Callback that receives one StorageInfo describing the device's storage state.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.protos.StorageInfo;

public interface CRPDeviceStorageInfoCallback {
    void onDeviceStorageInfoState(StorageInfo info);
}
