/*
 * Wraps DeviceConnectHelper.connect in a Callable so that it can run on a scheduler. The helper,
 * address and context are fixed at construction, and call returns whatever connect gives, a
 * CRPBleConnection or null.
 */
package com.dravelio.dravelio_glasses_ble_plugin.conncet;

import android.content.Context;

import com.dravelio.dravelio_glasses_ble_plugin.common.MyLog;

import java.util.concurrent.Callable;

public final class ConnectCallable implements Callable {
    public final DeviceConnectHelper connectHelper;
    public final String address;
    public final Context context;

    public ConnectCallable(DeviceConnectHelper connectHelper, String address, Context context) {
        this.connectHelper = connectHelper;
        this.address = address;
        this.context = context;
    }

    @Override
    public final Object call() {
        MyLog.d("DeviceConnectHelper", "getConnectObservable executing connect, address=" + this.address);
        return connectHelper.connect(this.context, this.address);
    }
}
