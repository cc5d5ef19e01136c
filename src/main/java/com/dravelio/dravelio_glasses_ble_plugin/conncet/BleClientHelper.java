/*
 * Holds one process-wide CRPBleClient built from the application context. initialize must succeed
 * before getBleClient returns anything. It caches the application context and creates the client
 * once, and any later call returns true without changes. getBleClient rebuilds the client if it is
 * null after initialization, using the cached context or else the given one. The singleton comes
 * from the nested Holder class, created on first access through class initialization.
 */
package com.dravelio.dravelio_glasses_ble_plugin.conncet;

import android.content.Context;

import com.dravelio.glasses.CRPBleClient;
import com.dravelio.dravelio_glasses_ble_plugin.common.MyLog;

public class BleClientHelper {

    public CRPBleClient bleClient;

    public boolean initialized = false;

    public Context appContext;

    /**
     * The JVM builds instance only when Holder is first touched, which happens on the first call
     * to any static method here.
     */
    public static class Holder {
        public static final BleClientHelper instance = new BleClientHelper();
    }


    public static boolean initialize(Context context) {
        BleClientHelper helper = Holder.instance;
        MyLog.d("BleClientHelper", "initialize requested, initialized=" + helper.initialized
                + ", incomingContext=" + MyLog.contextOf(context)
                + ", cachedAppContext=" + MyLog.contextOf(helper.appContext));
        if (context == null) {
            MyLog.w("BleClientHelper", "initialize skipped: context is null");
            return false;
        }
        if (helper.initialized) {
            MyLog.d("BleClientHelper", "initialize skipped: already initialized, bleClient="
                    + (helper.bleClient == null ? "null" : helper.bleClient.getClass().getSimpleName()));
            return true;
        }
        // The application context is kept rather than the given one, so a short-lived Activity is
        // not held by this singleton.
        helper.appContext = context.getApplicationContext();
        MyLog.d("BleClientHelper", "initialize creating CRPBleClient, appContext=" + MyLog.contextOf(helper.appContext));
        helper.bleClient = CRPBleClient.create(helper.appContext);
        // Set after create regardless of its result; a null client still counts as initialized,
        // and getBleClient will then try to create it again.
        helper.initialized = true;
        MyLog.d("BleClientHelper", "initialize success, bleClient="
                + (helper.bleClient == null ? "null" : helper.bleClient.getClass().getSimpleName()));
        return true;
    }

    public static boolean isInitialized() {
        BleClientHelper helper = Holder.instance;
        MyLog.d("BleClientHelper", "isInitialized -> " + helper.initialized);
        return helper.initialized;
    }

    public static CRPBleClient getBleClient(Context context) {
        BleClientHelper helper = Holder.instance;
        MyLog.d("BleClientHelper", "getBleClient requested, initialized=" + helper.initialized
                + ", incomingContext=" + MyLog.contextOf(context)
                + ", cachedAppContext=" + MyLog.contextOf(helper.appContext)
                + ", cachedBleClient=" + (helper.bleClient == null ? "null" : helper.bleClient.getClass().getSimpleName()));
        // Never creates a client before initialize has run, even when a context is given.
        if (!helper.initialized) {
            MyLog.w("BleClientHelper", "getBleClient blocked: not initialized");
            return null;
        }

        if (helper.bleClient == null) {
            // The given context is used only when no application context was cached.
            if (helper.appContext == null && context != null) {
                helper.appContext = context.getApplicationContext();
            }
            if (helper.appContext != null) {
                MyLog.d("BleClientHelper", "getBleClient recreating CRPBleClient, appContext=" + MyLog.contextOf(helper.appContext));
                helper.bleClient = CRPBleClient.create(helper.appContext);
            } else {
                MyLog.w("BleClientHelper", "getBleClient blocked: appContext is null");
                return null;
            }
        }
        MyLog.d("BleClientHelper", "getBleClient success");
        return helper.bleClient;
    }
}
