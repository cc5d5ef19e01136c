/*
 * Thin wrapper over android.util.Log that prefixes every tag with "MyLog:" and every message with
 * a millisecond timestamp and the calling thread's name. contextOf gives a short identity string
 * for a Context, so log lines can tell instances apart.
 */
package com.dravelio.dravelio_glasses_ble_plugin.common;

import android.content.Context;
import android.util.Log;

import java.util.Date;
import java.util.Locale;

public class MyLog {

    public static String formatMessage(String message) {
        // The %1$ index reuses one Date for the date, time and milliseconds, giving yyyy-MM-dd
        // HH:mm:ss.SSS.
        String timestamp = String.format(Locale.US, "%1$tF %1$tT.%1$tL", new Date());
        String threadInfo = "[thread=" + Thread.currentThread().getName() + "]";
        return "[" + timestamp + "]" + threadInfo + " " + message;
    }

    public static String contextOf(Context context) {
        if (context == null) {
            return "null";
        }
        return context.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(context));
    }

    public static void i(String tag, String msg) {
        Log.i("MyLog:" + tag, formatMessage(msg));
    }

    public static void d(String tag, String msg) {
        Log.d("MyLog:" + tag, formatMessage(msg));
    }

    public static void e(String tag, String msg) {
        Log.e("MyLog:" + tag, formatMessage(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e("MyLog:" + tag, formatMessage(msg), tr);
    }

    public static void w(String tag, String msg) {
        Log.w("MyLog:" + tag, formatMessage(msg));
    }
}
