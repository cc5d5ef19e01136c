/*
 * Sets a ListenerAdapter that wraps this handler as the connection's media file change listener,
 * leaving the adapter to pass those events to the handler.
 */
package com.dravelio.dravelio_glasses_ble_plugin.event;

import app.events.ListenerAdapter;

import com.dravelio.glasses.conn.CRPBleConnection;
import com.dravelio.dravelio_glasses_ble_plugin.base.BaseConnectionEventChannelHandler;

public class MediaFileHandler extends BaseConnectionEventChannelHandler {

    public static final MediaFileHandler instance = new MediaFileHandler();

    public static MediaFileHandler getInstance() {
        return instance;
    }

    @Override
    public void setConnListener(CRPBleConnection connection) {
        connection.setMediaFileChangeListener(new ListenerAdapter(this));
    }

}
