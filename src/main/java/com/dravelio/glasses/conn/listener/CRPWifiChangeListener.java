/*
 * Wi-Fi listener: the live URL, whether Wi-Fi is connected, and a state value per CRPWifiType.
 */
package com.dravelio.glasses.conn.listener;

import com.dravelio.glasses.conn.type.CRPWifiType;

public interface CRPWifiChangeListener {
    void onLiveUrlChanged(String url);
    void onWifiConnectionStateChanged(boolean connected);
    void onWifiStateChange(CRPWifiType type, int state);
}
