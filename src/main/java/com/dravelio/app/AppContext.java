/*
 * Process-wide holder of the application Context and of what the SDK learns about the connected
 * glasses: the firmware version and git hash the device reports, the broadcast value of the
 * licence flow, and the device address, name and mac stored on connection.
 */
package com.dravelio.app;

import android.content.Context;

public class AppContext {
    private static Context context;
    private static volatile String version;
    private static volatile String gitHash;
    private static volatile String broadcast;
    private static volatile String deviceAddress;
    private static volatile String deviceName;
    private static volatile String mac;

    public static void setContext(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /** The firmware version the device reports (VersionInfo VerFirmware). */
    public static void setVersion(String value) {
        version = value;
    }

    public static String getVersion() {
        return version;
    }

    public static void setGitHash(String value) {
        gitHash = value;
    }

    public static String getGitHash() {
        return gitHash;
    }

    public static void setBroadcast(String value) {
        broadcast = value;
    }

    public static String getBroadcast() {
        return broadcast;
    }

    public static void setDeviceAddress(String value) {
        deviceAddress = value;
    }

    public static String getDeviceAddress() {
        return deviceAddress;
    }

    public static void setDeviceName(String value) {
        deviceName = value;
    }

    public static String getDeviceName() {
        return deviceName;
    }

    public static void setMac(String value) {
        mac = value;
    }

    public static String getMac() {
        return mac;
    }
}
