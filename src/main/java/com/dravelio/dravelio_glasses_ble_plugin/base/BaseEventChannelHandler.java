/*
 * Event stream handler that keeps the current EventSink from onListen until onCancel, so
 * subclasses can emit events only while a listener is attached, and carries a channel name.
 */
package com.dravelio.dravelio_glasses_ble_plugin.base;

import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.EventChannel.StreamHandler;

public abstract class BaseEventChannelHandler extends BaseChannelHandler implements StreamHandler {
    public EventSink eventSink;
    public String belongChl;

    public String getBelongChl() {
        return belongChl;
    }

    @Override
    public void onListen(Object arguments, EventSink events) {
        this.eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        eventSink = null;
    }

    public void setBelongChl(String belongChl) {
        this.belongChl = belongChl;
    }


}
