/*
 * Forwards Wi-Fi connection outcomes to WifiEnabler as one boolean: true when Wi-Fi was enabled,
 * false when it was disabled.
 */
package com.dravelio.glasses.impl;

import com.dravelio.wifi.ConnectionListener;
import com.dravelio.wifi.WifiEnabler;

class WifiStateCallback implements ConnectionListener {
    @Override
    public void onWifiEnabled() {
        WifiEnabler.getInstance().onConnectResult(true);
    }

    @Override
    public void onWifiDisabled() {
        WifiEnabler.getInstance().onConnectResult(false);
    }

    public WifiStateCallback() {}
}
