/*
 * The host example's engine part. The Flutter engine is not served, so this does what it does for
 * the plugin and no more: it attaches DravelioGlassesBlePlugin to the stand-in engine binding and
 * messenger and to an Activity, listens on every event channel, sends method calls over the
 * messenger, and prints every reply and every event, one line each. A script line is
 * `<channel> <method> <JSON arguments>` (the channel with or without the "dravelio_glasses/"
 * prefix, the arguments optional), `wait <ms>`, or `glasses speak` / `glasses ask` for what the
 * wearer does on the glasses (speaks while they translate / asks the AI: the glasses stream their
 * microphone); blank lines and lines starting with # are skipped. Runs under Robolectric: the main
 * looper is run after each call and during each wait.
 *
 * The stand-ins it sets up: two glasses in range, the first one's Wi-Fi file server with a few
 * media (one an Opus recording), the firmware-version server offering a newer firmware, and the
 * host that serves that firmware file ($FIRMWARE_URL in a line stands for its URL). The files a
 * script can use (a recording, a firmware image) are in target/host-example/.
 */
package com.dravelio.dravelio_glasses_ble_plugin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dravelio.dravelio_glasses_ble_plugin.ChannelNames;
import com.dravelio.dravelio_glasses_ble_plugin.DravelioGlassesBlePlugin;
import com.dravelio.firmware.FirmwareVersionChecker;
import com.dravelio.firmware.FirmwareVersionServer;
import com.google.gson.Gson;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import firmware.FirmwareFileHost;

import glasses.GlassesStandIn;
import glasses.device.WifiFileServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.shadows.ShadowStatFs;

public final class PluginHost {
    private static final long STEP_MS = 10;

    /** The addresses of the two glasses the stand-ins play. */
    public static final String GLASSES = "C0:FF:EE:00:00:01";
    public static final String OTHER_GLASSES = "C0:FF:EE:00:00:02";

    public final BinaryMessenger messenger = new BinaryMessenger();
    public final GlassesStandIn glasses;
    public final GlassesStandIn otherGlasses;
    public final WifiFileServer fileServer;
    public final FirmwareVersionServer firmwareServer;
    public final FirmwareFileHost firmwareHost;
    /** The firmware file's URL; a script line says $FIRMWARE_URL for it. */
    public final String firmwareUrl;
    /** target/host-example: recording.opus and firmware.bin for the script, and what it makes. */
    public final File files = new File("target/host-example").getAbsoluteFile();
    public final DravelioGlassesBlePlugin plugin = new DravelioGlassesBlePlugin();
    /** Every line printed, in order. */
    public final List<String> lines = new ArrayList<>();
    private final PrintStream out;
    private final Gson gson = new Gson();

    public PluginHost(Activity activity, PrintStream out) throws IOException {
        this.out = out;
        // The stand-ins: two glasses in range (they turn the phone's Bluetooth on).
        glasses = new GlassesStandIn(activity, GLASSES, "MY Glasses");
        otherGlasses = new GlassesStandIn(activity, OTHER_GLASSES, "MY Glasses 2");
        files.mkdirs();
        File recording = new File(files, "recording.opus");
        writeFrames(recording, GlassesStandIn.microphone(25));
        File firmware = new File(files, "firmware.bin");
        Files.write(firmware.toPath(), new byte[6000]);
        // The glasses' file server, its base URL held by the glasses; the phone joins their access
        // point (it has no Wi-Fi Direct) and has room for the media.
        fileServer = new WifiFileServer();
        fileServer.addMedia("IMG_0001.jpg", 3000);
        fileServer.addMedia("VID_0002.mp4", 9000);
        Files.copy(recording.toPath(), fileServer.addMedia("REC_0003.opus", 1).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        glasses.state.fileServerBaseUrl = fileServer.getBaseUrl();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI_DIRECT, false);
        ShadowStatFs.registerStats(activity.getFilesDir(), 50000, 40000, 40000);
        // The firmware host serves firmware.bin; the version server offers it as firmware 1 V1.0.9.
        firmwareHost = new FirmwareFileHost(files);
        firmwareUrl = firmwareHost.startServer("firmware.bin");
        firmwareServer = new FirmwareVersionServer();
        FirmwareVersionChecker.setServerUrl(firmwareServer.startServer());
        firmwareServer.firmwares.add(new FirmwareVersionServer.Firmware(1, "V1.0.9", firmwareUrl, "", 1));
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
        line = line.replace("$FIRMWARE_URL", firmwareUrl);
        String[] parts = line.split("\\s+", 3);
        if (parts[0].equals("wait")) {
            waitFor(Long.parseLong(parts[1]));
            return;
        }
        if (parts[0].equals("glasses")) {
            if (parts[1].equals("speak")) {
                glasses.pushAudioFrames(3, 6, GlassesStandIn.microphone(3));
            } else {
                glasses.pushAudioFrames(3, 1, GlassesStandIn.microphone(2));
                glasses.pushDialogueAudio(com.dravelio.glasses.conn.protos.AudioCtrl.AudioAction.AudioStop);
            }
            idle();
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

    /** Stops the servers. */
    public void stop() {
        fileServer.stop();
        firmwareServer.stop();
        firmwareHost.stop();
    }

    private static void writeFrames(File file, List<byte[]> frames) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (byte[] frame : frames) {
            bytes.write(frame);
        }
        Files.write(file.toPath(), bytes.toByteArray());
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

    /**
     * JSON as Flutter's codec delivers it: Map, List, String, Integer/Long/Double, Boolean, null.
     */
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
