/*
 * Turns wifi callbacks from the glasses connection into map events for the wifi event channel.
 * setConnListener registers a change listener and an error listener on a CRPBleConnection. Each
 * callback builds a map with an "action" key and hands it to emitActionResult, which posts it to
 * the main looper so HandlerEmitTask can deliver it. The last live URL seen is kept in baseUrl and
 * attached to later successful wifi connection events.
 */
package com.dravelio.dravelio_glasses_ble_plugin.event;

import android.os.Handler;
import android.os.Looper;

import com.dravelio.glasses.conn.CRPBleConnection;
import com.dravelio.glasses.conn.listener.CRPWifiChangeListener;
import com.dravelio.glasses.conn.listener.CRPWifiErrorListener;
import com.dravelio.glasses.conn.type.CRPWifiType;
import com.dravelio.dravelio_glasses_ble_plugin.base.BaseConnectionEventChannelHandler;
import com.dravelio.dravelio_glasses_ble_plugin.common.MyLog;

import java.util.HashMap;
import java.util.Map;

public class WifiStateHandler extends BaseConnectionEventChannelHandler {
    /**
     * Created eagerly and returned by getInstance, so every caller shares the same baseUrl.
     */
    public static final WifiStateHandler INSTANCE = new WifiStateHandler();
    private static final String TAG = "WifiStateHandler";

    public static WifiStateHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Last URL from onLiveUrlChanged. It stays null until the first such callback and is never
     * cleared in this class, so a later connection event reuses the previous URL.
     */
    public String baseUrl = null;

    public void emitActionResult(Map<String, Object> event) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Kind 6 is not one of HandlerEmitTask's numbered cases, so it reaches the default branch,
        // which expects a WifiStateHandler and a Map. A new Handler is made on each call, but all
        // of them post to the same main looper.
        mainHandler.post(new HandlerEmitTask(this, event, 6));
    }

    @Override
    public void setConnListener(CRPBleConnection crpBleConnection) {
        crpBleConnection.setWifiListener(new CRPWifiChangeListener() {
            @Override
            public void onLiveUrlChanged(String url) {
                MyLog.d(TAG, "onLiveUrlChanged: s: " + url);
                // Cached before forwarding, so a wifi_connection event that arrives afterwards can
                // carry it.
                baseUrl = url;
                LiveUrlHandler.getInstance().emitLiveUrl(url);
            }

            @Override
            public void onWifiConnectionStateChanged(boolean wifiConnected) {
                MyLog.d(TAG, "onWifiConnectionStateChanged: b: " + wifiConnected);
                Map<String, Object> event = new HashMap<>();
                event.put("action", "wifi_connection");
                // Only the boolean decides the status: true gives "success" and false gives
                // "disconnected".
                event.put("status", wifiConnected ? "success" : "disconnected");
                event.put("message", "...");
                // The URL is added only when connected and a live URL has already arrived. For
                // example, a connection reported before any URL leaves the "baseUrl" key out.
                if (wifiConnected && baseUrl != null) {
                    event.put("baseUrl", baseUrl);
                    MyLog.d(TAG, "onWifiConnectionStateChanged: added baseUrl: " + baseUrl);
                }
                emitActionResult(event);
            }

            @Override
            public void onWifiStateChange(CRPWifiType crpWifiType, int state) {
                MyLog.d(TAG, "onWifiStateChange: crpWifiType: " + crpWifiType + ", state: " + state);
                Map<String, Object> event = new HashMap<>();
                event.put("action", "wifi_state");
                // The enum is sent as its name string, and the state is put in unchanged as a
                // boxed Integer.
                event.put("type", crpWifiType.name());
                event.put("state", state);
                emitActionResult(event);
            }
        });

        crpBleConnection.setWifiErrorListener(new CRPWifiErrorListener() {
            @Override
            public void onWifiEnableFailed(CRPWifiType crpWifiType, int code, String message) {
                // A null type and a null message both become empty strings, so this event never
                // holds null for either key.
                String typeName = crpWifiType == null ? "" : crpWifiType.name();
                MyLog.d(TAG, "onWifiEnableFailed: type=" + typeName + ", code=" + code + ", message=" + message);
                Map<String, Object> event = new HashMap<>();
                event.put("action", "wifi_enable_failed");
                event.put("type", typeName);
                event.put("code", code);
                event.put("message", message == null ? "" : message);
                emitActionResult(event);
            }
        });
    }
}
