/*
 * A Runnable whose only job, when run, is to ask the shared ConnectionMethodHandler to reconnect
 * the device.
 */
package com.dravelio.dravelio_glasses_ble_plugin.event;

import com.dravelio.dravelio_glasses_ble_plugin.method.ConnectionMethodHandler;

public final class OtaReconnectTask implements Runnable {

    @Override
    public final void run() {
        ConnectionMethodHandler.getInstance().reConnectDevice();
    }
}
