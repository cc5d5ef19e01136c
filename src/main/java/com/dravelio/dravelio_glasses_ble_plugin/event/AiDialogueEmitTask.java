/*
 * Delivers one payload map to the event sink of the dialogue handler. The kind value picks a switch
 * branch, but every branch, default included, does the same lookup and null check, so kind has no
 * effect on what is sent. Nothing is built or copied here: the map given to the constructor is
 * forwarded as is.
 */
package com.dravelio.dravelio_glasses_ble_plugin.event;

import io.flutter.plugin.common.EventChannel.EventSink;

import java.util.HashMap;

public final class AiDialogueEmitTask implements Runnable {
    public final int kind;
    public final HashMap payload;
    public final AiDialogueHandler handler;

    public AiDialogueEmitTask(AiDialogueHandler handler, HashMap payload, int kind) {
        this.kind = kind;
        this.handler = handler;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        HashMap payload = this.payload;
        // every kind forwards the payload to the dialogue handler's event sink, if one is attached
        switch (kind) {
            case 0: {
                // The sink is read when run executes, not when the task is created, so a sink
                // attached or removed in between is honoured. A null sink drops the payload
                // silently.
                EventSink sink = this.handler.eventSink;
                if (sink != null) {
                    sink.success(payload);
                }
                return;
            }
            case 1: {
                EventSink sink = this.handler.eventSink;
                if (sink != null) {
                    sink.success(payload);
                }
                return;
            }
            case 2: {
                EventSink sink = this.handler.eventSink;
                if (sink != null) {
                    sink.success(payload);
                }
                return;
            }
            default: {
                EventSink sink = this.handler.eventSink;
                if (sink != null) {
                    sink.success(payload);
                }
                return;
            }
        }
    }
}
