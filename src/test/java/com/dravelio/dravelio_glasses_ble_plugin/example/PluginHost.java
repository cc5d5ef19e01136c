/*
 * The host example's engine part. The Flutter engine is not served, so this does what it does for
 * the plugin and no more: it attaches DravelioGlassesBlePlugin to the stand-in engine binding and
 * messenger and to an Activity, listens on every event channel, sends method calls over the
 * messenger, and prints every reply and every event, one line each. A script line is
 * `<channel> <method> <JSON arguments>` (the channel with or without the "dravelio_glasses/"
 * prefix, the arguments optional) or `wait <ms>`; blank lines and lines starting with # are
 * skipped. Runs under Robolectric: the main looper is run after each call and during each wait.
 */
package com.dravelio.dravelio_glasses_ble_plugin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.dravelio.dravelio_glasses_ble_plugin.ChannelNames;
import com.dravelio.dravelio_glasses_ble_plugin.DravelioGlassesBlePlugin;
import com.google.gson.Gson;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class PluginHost {
    private static final long STEP_MS = 10;

    public final BinaryMessenger messenger = new BinaryMessenger();
    public final DravelioGlassesBlePlugin plugin = new DravelioGlassesBlePlugin();
    /** Every line printed, in order. */
    public final List<String> lines = new ArrayList<>();
    private final PrintStream out;
    private final Gson gson = new Gson();

    public PluginHost(Activity activity, PrintStream out) {
        this.out = out;
        // The phone's Bluetooth is on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), messenger));
        plugin.onAttachedToActivity(() -> activity);
        for (String channel : messenger.eventChannels()) {
            String name = shortName(channel);
            messenger.listen(channel, null, event -> print("event " + name + " " + format(event)));
        }
    }

    public void runScript(List<String> script) throws JSONException {
        for (String line : script) {
            runLine(line);
        }
        idle();
    }

    public void runLine(String line) throws JSONException {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        String[] parts = line.split("\\s+", 3);
        if (parts[0].equals("wait")) {
            waitFor(Long.parseLong(parts[1]));
            return;
        }
        String channel = parts[0].contains("/") ? parts[0] : ChannelNames.GLASSES_PREFIX + "/" + parts[0];
        String method = parts.length > 1 ? parts[1] : "";
        Object arguments = parts.length > 2 ? toArgument(new JSONTokener(parts[2]).nextValue()) : null;
        call(channel, method, arguments);
        idle();
    }

    /** Sends one call; its reply is printed when it comes, from whatever thread answers it. */
    public void call(String channel, String method, Object arguments) {
        String prefix = "reply " + shortName(channel) + " " + method + " ";
        messenger.invokeMethod(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                print(prefix + "success " + format(result));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                print(prefix + "error " + errorCode + " " + errorMessage + " " + format(errorDetails));
            }

            @Override
            public void notImplemented() {
                print(prefix + "notImplemented");
            }
        });
    }

    /** Lets the main looper, its clock and the background threads run for about ms. */
    public void waitFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        idle();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private synchronized void print(String line) {
        lines.add(line);
        out.println(line);
    }

    private String format(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof byte[]) {
            return "bytes[" + ((byte[]) value).length + "]";
        }
        if (value instanceof Map || value instanceof List) {
            return gson.toJson(value);
        }
        return String.valueOf(value);
    }

    private static String shortName(String channel) {
        return channel.substring(channel.lastIndexOf('/') + 1);
    }

    /** JSON as Flutter's codec delivers it: Map, List, String, Integer/Long/Double, Boolean, null. */
    private static Object toArgument(Object json) throws JSONException {
        if (json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toArgument(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toArgument(array.get(i)));
            }
            return list;
        }
        return json;
    }
}
