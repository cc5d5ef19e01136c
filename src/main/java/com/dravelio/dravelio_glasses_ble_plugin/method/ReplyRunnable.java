/*
 * Holds a firmware-download outcome so that the Flutter reply is sent later, on whatever thread
 * runs it.
 */
package com.dravelio.dravelio_glasses_ble_plugin.method;

import io.flutter.plugin.common.MethodChannel;

public final class ReplyRunnable implements Runnable {

    public final MethodChannel.Result result;
    public final String message;
    public final int kind;

    public ReplyRunnable(MethodChannel.Result result, String message, int kind) {
        this.result = result;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only kind 1 answers with success and the message; 0 and every other value report
        // DOWNLOAD_FIRMWARE_ERROR with the message as the error text.
        if (kind == 0) {
            result.error("DOWNLOAD_FIRMWARE_ERROR", message, null);
            return;
        }
        if (kind == 1) {
            result.success(message);
            return;
        }
        result.error("DOWNLOAD_FIRMWARE_ERROR", message, null);
    }
}
