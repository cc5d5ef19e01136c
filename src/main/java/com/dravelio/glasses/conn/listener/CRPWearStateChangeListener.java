/*
 * Listener told, as one boolean, whether the device is now being worn.
 */
package com.dravelio.glasses.conn.listener;

public interface CRPWearStateChangeListener {
    void onWearStateChange(boolean wearing);
}
