/*
 * Posts GATT teardown work to the main thread through MainHandler with no delay. One method clears
 * the stack's cached data for the device and then closes the connection. The other only
 * disconnects it. The static synchronized modifier guards only the posting, not the work that runs
 * later.
 */
package com.dravelio.command;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;

import com.dravelio.handler.MainHandler;
import com.dravelio.glasses.util.BleLog;

import java.lang.reflect.Method;

public class GattCacheHelper {

    public static synchronized void refreshGattCache(BluetoothGatt gatt) {
        MainHandler.runDelayed(new Runnable() {
            @Override
            @SuppressLint("MissingPermission")
            public void run() {
                if (gatt != null) {
                    try {
                        // 通过反射调用隐藏的 refresh 方法清除设备缓存
                        Method refresh = BluetoothGatt.class.getMethod("refresh");
                        if (refresh != null) {
                            boolean success = (boolean) refresh.invoke(gatt);
                            BleLog.i("refreshDeviceCache, is success:  " + success);
                        }
                    } catch (Exception e) {
                        BleLog.i("exception occur while refreshing device: " + e.getMessage());
                        e.printStackTrace();
                    }
                    // Closed whether or not the refresh succeeded, so the handle is released in
                    // every case.
                    gatt.close();
                }
            }
        }, 0L);
    }

    public static synchronized void disconnectGatt(BluetoothGatt gatt) {
        MainHandler.runDelayed(new Runnable() {
            @Override
            @SuppressLint("MissingPermission")
            public void run() {
                if (gatt != null) {
                    gatt.disconnect();
                }
            }
        }, 0L);
    }
}
