/*
 * Emits live stream URLs on its channel: emitLiveUrl posts each URL to the main looper, and
 * onListen replays cachedLiveUrl to a new listener when one is held.
 */
package com.dravelio.dravelio_glasses_ble_plugin.event;

import android.os.Handler;
import android.os.Looper;

import com.dravelio.glasses.conn.CRPBleConnection;
import com.dravelio.dravelio_glasses_ble_plugin.base.BaseConnectionEventChannelHandler;
import com.dravelio.dravelio_glasses_ble_plugin.common.MyLog;

import io.flutter.plugin.common.EventChannel.EventSink;

public class LiveUrlHandler extends BaseConnectionEventChannelHandler {
    public static final LiveUrlHandler instance = new LiveUrlHandler();
    public String cachedLiveUrl = null;

    public static LiveUrlHandler getInstance() {
        return instance;
    }

    public void emitLiveUrl(String rtspUrl) {
        new Handler(Looper.getMainLooper()).post(new HandlerEmitTask(this, rtspUrl, 2));
    }

    @Override
    public void onListen(Object arguments, EventSink events) {
        super.onListen(arguments, events);
        // Runs after super.onListen has finished. The send is skipped when either value is null.
        if (cachedLiveUrl != null && eventSink != null) {
            MyLog.d("LiveUrlHandler", "onListen: sending cached live URL: " + cachedLiveUrl);
            eventSink.success(cachedLiveUrl);
        }
    }

    @Override
    public void setConnListener(CRPBleConnection connection) {
    }
}
