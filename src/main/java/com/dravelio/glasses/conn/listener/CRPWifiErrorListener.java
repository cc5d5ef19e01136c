/*
 * Listener told when enabling Wi-Fi of a CRPWifiType fails, with code and message.
 */
package com.dravelio.glasses.conn.listener;

import com.dravelio.glasses.conn.type.CRPWifiType;

public interface CRPWifiErrorListener {
    void onWifiEnableFailed(CRPWifiType type, int code, String msg);
}
