/*
 * Outcome of joining the glasses' Wi-Fi (AP or Wi-Fi Direct): enabled once the phone reaches it,
 * disabled when the attempt fails or the link is lost.
 */
package com.dravelio.wifi;

public interface ConnectionListener {
    void onWifiEnabled();

    void onWifiDisabled();
}
