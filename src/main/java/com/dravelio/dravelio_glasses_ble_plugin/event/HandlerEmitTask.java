/*
 * Delivers events for several channel handlers on the main looper from a single Runnable class.
 * The creator passes a handler, a payload and a kind number. run casts the handler and payload to
 * the types that kind expects and forwards the payload to that handler's eventSink when one is
 * attached. Kinds 0 and 1 carry JSON strings, kind 2 a live URL string, kinds 3 and 4 maps, kind 5
 * byte arrays, and any other value a Map for WifiStateHandler.
 */
package com.dravelio.dravelio_glasses_ble_plugin.event;

import com.dravelio.dravelio_glasses_ble_plugin.base.BaseConnectionEventChannelHandler;
import com.dravelio.dravelio_glasses_ble_plugin.base.BaseEventChannelHandler;
import com.dravelio.dravelio_glasses_ble_plugin.common.MyLog;

import io.flutter.plugin.common.EventChannel.EventSink;

import java.util.HashMap;
import java.util.Map;

public final class HandlerEmitTask implements Runnable {
    public final int kind;
    public final Object payload;
    public final BaseConnectionEventChannelHandler handler;

    /**
     * kind must match the handler's class and payload type, otherwise run throws
     * ClassCastException. For example, kind 3 paired with a WifiStateHandler fails at the
     * MediaFileHandler cast.
     */
    public HandlerEmitTask(BaseConnectionEventChannelHandler handler, Object payload, int kind) {
        this.kind = kind;
        this.handler = handler;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object payload = this.payload;
        BaseConnectionEventChannelHandler channelHandler = this.handler;
        // kind selects which handler type the payload belongs to
        switch (kind) {
            case 0: {
                BaseEventChannelHandler target = (ConnectionStateHandler) channelHandler;
                String json = (String) payload;
                // The sink is read at run time, so a payload whose sink is null by then is dropped
                // without any log in this branch.
                EventSink sink = target.eventSink;
                if (sink != null) {
                    sink.success(json);
                }
                return;
            }
            case 1: {
                BaseEventChannelHandler target = (DeviceBatteryHandler) channelHandler;
                String json = (String) payload;
                EventSink sink = target.eventSink;
                if (sink != null) {
                    sink.success(json);
                }
                return;
            }
            case 2: {
                LiveUrlHandler target = (LiveUrlHandler) channelHandler;
                // The URL is stored on the handler before the sink check, so it is kept even when
                // the emit is skipped, as the warning says.
                String url = target.cachedLiveUrl = (String) payload;
                EventSink sink = target.eventSink;
                if (sink == null) {
                    MyLog.w("LiveUrlHandler", "emitLiveUrl skipped: eventSink is null, cached for later");
                } else {
                    sink.success(url);
                }
                return;
            }
            case 3: {
                BaseEventChannelHandler target = (MediaFileHandler) channelHandler;
                HashMap map = (HashMap) payload;
                EventSink sink = target.eventSink;
                if (sink != null) {
                    sink.success(map);
                }
                return;
            }
            case 4: {
                BaseEventChannelHandler target = (RunningStatusHandler) channelHandler;
                HashMap map = (HashMap) payload;
                if (target.eventSink == null) {
                    MyLog.w("RunningStatusHandler", "runningStatus emit skipped: eventSink became null");
                } else {
                    // Successful emits are logged with the full map, so every running status
                    // payload appears in the debug log.
                    MyLog.d("RunningStatusHandler", "runningStatus emit payload=" + map);
                    target.eventSink.success(map);
                }
                return;
            }
            case 5: {
                BaseEventChannelHandler target = (TranslationAudioHandler) channelHandler;
                byte[] chunk = (byte[]) payload;
                EventSink sink = target.eventSink;
                if (sink != null) {
                    sink.success(chunk);
                }
                return;
            }
            // Reached by kind 6 from WifiStateHandler and by any other number not listed above.
            // Such a task must still carry a WifiStateHandler and a Map payload.
            default: {
                BaseEventChannelHandler target = (WifiStateHandler) channelHandler;
                Map map = (Map) payload;
                EventSink sink = target.eventSink;
                if (sink == null) {
                    MyLog.w("WifiStateHandler", "emitActionResult skipped: eventSink is null");
                } else {
                    sink.success(map);
                }
                return;
            }
        }
    }
}
