/*
 * Forwards a message string to the eventSink of the scan handler, and does nothing if no sink is
 * attached.
 */
package com.dravelio.dravelio_glasses_ble_plugin.event;

import io.flutter.plugin.common.EventChannel.EventSink;

public final class ScanDeviceEmitTask implements Runnable {
    public final int kind;
    public final ScanDeviceHandler handler;
    public final String message;

    public ScanDeviceEmitTask(ScanDeviceHandler handler, String message, int kind) {
        this.kind = kind;
        this.handler = handler;
        this.message = message;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        // Both branches behave the same, so kind 0 and any other kind deliver the message
        // identically.
        switch (kind) {
            case 0: {
                EventSink sink = this.handler.eventSink;
                if (sink != null) {
                    sink.success(this.message);
                }
                return;
            }
            default: {
                EventSink sink = this.handler.eventSink;
                if (sink != null) {
                    sink.success(this.message);
                }
                return;
            }
        }
    }
}
