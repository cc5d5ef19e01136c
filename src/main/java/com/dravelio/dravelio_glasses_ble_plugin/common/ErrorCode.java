/*
 * Shared string error codes; interface constants are implicitly public static final, and each
 * value equals its own name.
 */
package com.dravelio.dravelio_glasses_ble_plugin.common;

public interface ErrorCode {
    String INVALID_ARGUMENT = "INVALID_ARGUMENT";
    String DEVICE_NOT_CONNECTED = "DEVICE_NOT_CONNECTED";
    String SDK_NOT_SUPPORTED = "SDK_NOT_SUPPORTED";
    String MISSING_ARGUMENT = "MISSING_ARGUMENT";
    String OPERATION_FAILED = "OPERATION_FAILED";
}
