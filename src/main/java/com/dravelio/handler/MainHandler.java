/*
 * Posts runnables onto the main looper through one shared Handler, so delayed work always runs on
 * the main thread.
 */
package com.dravelio.handler;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {

    /** 全应用共享的主线程 Handler。 */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runDelayed(Runnable r, long millisecond){
        mainHandler.postDelayed(r, millisecond);
    }
}
