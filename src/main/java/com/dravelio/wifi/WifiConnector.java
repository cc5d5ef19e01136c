/*
 * Joins the phone to the glasses' Wi-Fi with the credentials sent to them, and leaves it again.
 */
package com.dravelio.wifi;

import android.content.Context;

public interface WifiConnector {
    void connect(Context context, String ssid, String password, ConnectionListener listener);

    void disconnect();
}
