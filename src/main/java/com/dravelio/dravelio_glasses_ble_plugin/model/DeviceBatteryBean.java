/*
 * Pairs a battery level with a charging flag, both set only through the constructor because the
 * class has no accessors.
 */
package com.dravelio.dravelio_glasses_ble_plugin.model;

/**
 * 蓝牙设备电量
 */
public class DeviceBatteryBean {

    // 电量
    int battery;
    // 是否在充电
    boolean charging;

    public DeviceBatteryBean(int battery, boolean charging) {
        this.battery = battery;
        this.charging = charging;
    }
}
