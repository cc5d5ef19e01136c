/*
 * Builds the event channels for every connection handler. registerHandler wraps a handler in an
 * EventChannel on a named channel, records that name on the handler, and keeps both in
 * lists for lookup and teardown. getInstance(messenger) must run before register(), because each
 * subscription is built from the static messenger as it stands at that moment.
 */
package com.dravelio.dravelio_glasses_ble_plugin.event;

import com.dravelio.dravelio_glasses_ble_plugin.ChannelNames;
import com.dravelio.dravelio_glasses_ble_plugin.base.BaseConnectionEventChannelHandler;
import com.dravelio.dravelio_glasses_ble_plugin.common.MyLog;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;
import java.util.List;

/**  --- 订阅 ---
 *
 */

public class ConnEveChlRegister {
    public static BinaryMessenger messenger;
    public static final ConnEveChlRegister instance = new ConnEveChlRegister();

    /**
     * Each call replaces the shared messenger for all later registrations and returns the same
     * singleton; subscriptions made earlier were built with the earlier messenger.
     */
    public static ConnEveChlRegister getInstance(BinaryMessenger messenger) {
        ConnEveChlRegister.messenger = messenger;
        return instance;
    }

    public final ArrayList<EventChannel> subscriptions = new ArrayList<>();
    public final List<BaseConnectionEventChannelHandler> defaultConnHandlerList = new ArrayList<>();
    public final ArrayList<BaseConnectionEventChannelHandler> lazyHandlers = new ArrayList<>();

    public final void registerHandler(BaseConnectionEventChannelHandler handler, String belongChl) {
         EventChannel subscription = new EventChannel(messenger, belongChl);
         subscription.setStreamHandler(handler);
         handler.setBelongChl(belongChl);
         subscriptions.add(subscription);
         defaultConnHandlerList.add(handler);
    }

    /**
     * Linear search that returns the first handler whose channel name equals belongChl, or null
     * when none matches; belongChl must not be null, because equals is called on it.
     */
    public BaseConnectionEventChannelHandler getEveChlHandler(String belongChl) {
        for(BaseConnectionEventChannelHandler handler : defaultConnHandlerList) {
            if(belongChl.equals(handler.getBelongChl())) {
                return handler;
            }
        }
        return null;
    }

    public BaseConnectionEventChannelHandler getLazyEveChlHandler(String belongChl) {
        for(BaseConnectionEventChannelHandler handler : lazyHandlers) {
            if(belongChl.equals(handler.getBelongChl())) {
                return handler;
            }
        }
        return null;
    }

    /**
     * Calling register a second time adds every handler and subscription again, and lookups keep
     * returning the first entry for each name.
     */
    public void register() {
        MyLog.d("ConnEveChlRegister", "register");

        registerHandler(ConnectionStateHandler.getInstance(), ChannelNames.EVENT_CONNECTION_STATE);
        registerHandler(DeviceBatteryHandler.getInstance(), ChannelNames.EVENT_DEVICE_BATTERY);
        registerHandler(AiDialogueHandler.getInstance(), ChannelNames.EVENT_AI_CONVERSATION);

        registerHandler(TranslationAudioHandler.getInstance(), ChannelNames.EVENT_TRANSLATE_AUDIO_DATA);
        registerHandler(RunningStatusHandler.getInstance(), ChannelNames.EVENT_RUNNING_STATUS);
        registerHandler(MediaFileHandler.getInstance(), ChannelNames.EVENT_MEDIA_FILE_COUNT);

        registerHandler(WifiStateHandler.getInstance(), ChannelNames.EVENT_ACTION_RESULT);
        registerHandler(LiveUrlHandler.getInstance(), ChannelNames.EVENT_LIVE_URL);

        registerHandler(OTAProgressHandler.getInstance(), ChannelNames.EVENT_OTA_PROGRESS);
    }

    /**
     * Detaches the handler from each subscription but leaves both lists filled, so
     * getEveChlHandler still finds handlers afterwards.
     */
    public void unregister() {
        for(EventChannel sub : subscriptions) {
            sub.setStreamHandler(null);
        }
    }
}
