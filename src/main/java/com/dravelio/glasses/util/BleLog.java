/*
 * The SDK's log: writes to android.util.Log while isPrint is set (the plugin sets it on attach).
 */
package com.dravelio.glasses.util;

import android.util.Log;

public class BleLog {
    private static final String TAG = "BleLog";

    /**
     * Gates every method here: while it is false, each call returns without logging anything.
     */
    public static boolean isPrint;

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isPrint) {
            // String.valueOf turns a null message into the text null, so a null message is still
            // logged.
            Log.d(tag, String.valueOf(msg));
        }
    }

    /**
     * i and w always log under the default tag; only d and e also take a caller's tag.
     */
    public static void i(String msg) {
        if (isPrint) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        if (isPrint) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (isPrint) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
