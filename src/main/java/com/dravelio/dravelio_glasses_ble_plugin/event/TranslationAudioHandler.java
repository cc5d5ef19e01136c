/*
 * Installs a ListenerAdapter around this handler as the connection's translation listener and logs
 * once when it is attached; translation events then reach the handler's channel through that
 * adapter.
 */
package com.dravelio.dravelio_glasses_ble_plugin.event;

import app.events.ListenerAdapter;

import com.dravelio.glasses.conn.CRPBleConnection;
import com.dravelio.dravelio_glasses_ble_plugin.base.BaseConnectionEventChannelHandler;
import com.dravelio.dravelio_glasses_ble_plugin.common.MyLog;

public class TranslationAudioHandler extends BaseConnectionEventChannelHandler {

    public static final TranslationAudioHandler instance = new TranslationAudioHandler();

    public static TranslationAudioHandler getInstance() {
        return instance;
    }

    @Override
    public void setConnListener(CRPBleConnection connection) {
        MyLog.d("TranslationAudioHandler", "setConnListener");
        connection.setTranslationListener(new ListenerAdapter(this));
    }

}
