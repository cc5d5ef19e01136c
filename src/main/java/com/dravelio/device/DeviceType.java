package com.dravelio.device;

/**
 * 设备类型枚举
 */
public enum DeviceType {

    /** 未识别设备。 */
    UNKNOWN,

    /** My 设备。 */
    DEVICE_MY,

    /** BK 设备。 */
    DEVICE_BK
}
