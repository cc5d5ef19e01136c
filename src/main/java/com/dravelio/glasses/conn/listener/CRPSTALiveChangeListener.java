/*
 * Listener handed the new StaLiveState on each live state change.
 */
package com.dravelio.glasses.conn.listener;

import com.dravelio.glasses.conn.protos.StaLiveState;

public interface CRPSTALiveChangeListener {
    void onLiveStateChanged(StaLiveState state);
}
