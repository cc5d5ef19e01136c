/*
 * Persists the last connected device address in a private SharedPreferences file. getInstance must
 * run first, since it sets the static preferences field the other methods read; later calls return
 * the same instance and ignore their Context. getDeviceAddress returns an empty string when
 * nothing was saved, and clearConnectionInfo wipes every key in the file, not only the address.
 */
package com.dravelio.dravelio_glasses_ble_plugin.common;

import android.content.Context;
import android.content.SharedPreferences;

public class ConnectionPreferences {
    public static SharedPreferences preferences;
    public static ConnectionPreferences instance;

    public static synchronized ConnectionPreferences getInstance(Context context) {
        if (instance == null) {
            preferences = context.getApplicationContext()
                    .getSharedPreferences("dravelio_glasses_connection", Context.MODE_PRIVATE);
            instance = new ConnectionPreferences();
        }
        return instance;
    }

    public void saveConnectionInfo(String address) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("device_address", address);
        editor.apply();
        MyLog.d("ConnectionPreferences", "Saved connection info - Address: " + address);
    }

    public String getDeviceAddress() {
        return preferences.getString("device_address", "");
    }

    public void clearConnectionInfo() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
        MyLog.d("ConnectionPreferences", "Cleared all connection info");
    }
}
