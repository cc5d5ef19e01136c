/*
 * Listener handed each NavSessionCtrl message as it arrives, one per call.
 */
package com.dravelio.glasses.conn.listener;

import com.dravelio.glasses.conn.protos.NavSessionCtrl;

public interface CRPNavSessionCtrlListener {
    void onNavSessionCtrl(NavSessionCtrl ctrl);
}
