/*
 * Callback that receives the automatic shutdown time as a count of minutes.
 */
package com.dravelio.glasses.conn.callback;

public interface CRPAutomaticShutdownTimeCallback {
    void onAutomaticShutdownTime(int minutes);
}
