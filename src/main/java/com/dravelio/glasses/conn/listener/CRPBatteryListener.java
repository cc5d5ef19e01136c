/*
 * Listener handed a new BatteryInfo on each battery change.
 */
package com.dravelio.glasses.conn.listener;

import com.dravelio.glasses.conn.protos.BatteryInfo;

public interface CRPBatteryListener {
    void onBatteryChange(BatteryInfo info);
}
