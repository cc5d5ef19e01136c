/*
 * Listener told of each temperature change as one integer value.
 */
package com.dravelio.glasses.conn.listener;

public interface CRPAllWinnerTemperatureChangeListener {
    void onTemperatureChange(int temp);
}
