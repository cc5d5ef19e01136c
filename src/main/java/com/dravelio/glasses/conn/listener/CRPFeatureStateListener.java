/*
 * Listener handed a RunningStatus each time a feature's running state changes.
 */
package com.dravelio.glasses.conn.listener;

import com.dravelio.glasses.conn.protos.RunningStatus;

public interface CRPFeatureStateListener {
    void onFeatureStateChanged(RunningStatus status);
}
