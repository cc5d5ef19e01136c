/*
 * Holds what the phone knows of the glasses' Wi-Fi: the credentials of the last WifiCtrl built for
 * an enable command, and the file server's base URL that the glasses push over BLE (FileUrlBase).
 * The media list, media files, log list and log files are paths under that base URL; without a
 * base URL each of them is null.
 */
package com.dravelio.wifi;

import android.text.TextUtils;

import com.dravelio.glasses.conn.protos.WifiCtrl;

import java.security.SecureRandom;

public class WifiInfoProvider {
    private static final WifiInfoProvider INSTANCE = new WifiInfoProvider();
    private static final String CHARS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final SecureRandom random = new SecureRandom();
    private String baseUrl;
    private String ssid;
    private String password;

    public static WifiInfoProvider getInstance() {
        return INSTANCE;
    }

    public synchronized void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public synchronized String getBaseUrl() {
        return baseUrl;
    }

    public String getMediaConfigPath() {
        return url("media_list");
    }

    public String buildUrl(String name) {
        return url("media/" + name);
    }

    public String getLogListPath() {
        return url("log_list");
    }

    public String getLogPath(String name) {
        return url("log/" + name);
    }

    private synchronized String url(String path) {
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        return baseUrl.endsWith("/") ? baseUrl + path : baseUrl + "/" + path;
    }

    public synchronized String getSsid() {
        return ssid;
    }

    public synchronized String getPassword() {
        return password;
    }

    public synchronized void clear() {
        baseUrl = null;
        ssid = null;
        password = null;
    }

    /** Credentials made here for the glasses to open their Wi-Fi with. */
    public WifiCtrl buildDefaultWifiCtrl() {
        return buildWifiCtrl("glasses-" + randomText(6), randomText(12));
    }

    public synchronized WifiCtrl buildWifiCtrl(String ssid, String psw) {
        this.ssid = ssid;
        this.password = psw;
        WifiCtrl.Builder builder = WifiCtrl.newBuilder();
        if (ssid != null) {
            builder.setSsid(ssid);
        }
        if (psw != null) {
            builder.setPassword(psw);
        }
        return builder.build();
    }

    private String randomText(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
