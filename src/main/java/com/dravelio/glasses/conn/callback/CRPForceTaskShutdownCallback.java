/*
 * Callback that receives one integer value for a forced task shutdown.
 */
package com.dravelio.glasses.conn.callback;

public interface CRPForceTaskShutdownCallback {
    void onForceTaskShutdown(int value);
}
