/*
 * Picks the Wi-Fi transport, AP or P2P, from a forceAp flag and two device checks made through
 * PROBE. resolveTransport queries PROBE, passes the results to the pure selectTransport and logs
 * the inputs with the chosen value; isWifiRadioOn exposes the radio check alone.
 */
package com.dravelio.wifi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

import com.dravelio.glasses.conn.type.CRPWifiTransport;
import com.dravelio.glasses.util.BleLog;
import com.dravelio.app.AppContext;

public final class WifiTransportResolver {
    public static final WifiProbe PROBE = new WifiProbe() {
        @Override
        public boolean isWifiRadioEnabled() {
            Context context = AppContext.getContext();
            // Both probe methods return false when AppContext has no context, which
            // selectTransport then treats as radio off or as no Wi-Fi Direct.
            if (context == null) {
                return false;
            }
            WifiManager manager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            return manager != null && manager.isWifiEnabled();
        }

        @Override
        public boolean hasWifiDirect() {
            Context context = AppContext.getContext();
            if (context == null) {
                return false;
            }
            PackageManager packageManager = context.getPackageManager();
            return packageManager != null
                    && packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT);
        }
    };

    public static CRPWifiTransport resolveTransport(boolean forceAp) {
        boolean wifiRadioEnabled = PROBE.isWifiRadioEnabled();
        boolean hasWifiDirect = PROBE.hasWifiDirect();
        CRPWifiTransport transport = selectTransport(forceAp, wifiRadioEnabled, hasWifiDirect);
        BleLog.d("saved wifi connect type = " + transport.getValue()
                + ", radioOn: " + wifiRadioEnabled
                + ", hasWifiDirect: " + hasWifiDirect
                + ", forceAp: " + forceAp);
        return transport;
    }

    public static CRPWifiTransport selectTransport(boolean forceAp, boolean wifiRadioEnabled, boolean hasWifiDirect) {
        // AP wins whenever it is forced or the radio is off; P2P needs both the radio on and Wi-Fi
        // Direct. Example: forceAp false, radio on and no Wi-Fi Direct gives AP, while all three
        // favourable gives P2P.
        if (forceAp || !wifiRadioEnabled) {
            return CRPWifiTransport.AP;
        }
        return hasWifiDirect ? CRPWifiTransport.P2P : CRPWifiTransport.AP;
    }

    public static boolean isWifiRadioOn() {
        return PROBE.isWifiRadioEnabled();
    }

    public interface WifiProbe {
        boolean isWifiRadioEnabled();

        boolean hasWifiDirect();
    }
}
