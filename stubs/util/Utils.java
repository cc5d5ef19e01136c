/*
 * Stand-in for the pay-certification SDK's general helpers (util.Utils). The context is the one the
 * SDK was initialized with.
 */
package util;

import android.content.Context;

import app.device.DeviceConnection;

public class Utils {
    public static Context getContext() {
        return DeviceConnection.getInstance().context;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static String toHexString(byte[] bytes) {
        return ByteTools.toHex(bytes);
    }
}
