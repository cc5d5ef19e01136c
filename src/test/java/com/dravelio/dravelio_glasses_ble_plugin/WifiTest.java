/*
 * Runs Wi-Fi scripts against the plugin after connect() and checks the replies and events it
 * prints. The first test turns on Wi-Fi for live streaming, reads and resets the transport, then
 * turns it off. The second turns on file Wi-Fi, joins the glasses' network and downloads their
 * media into a folder, checking the progress events. The last test checks the ApiCompat setters
 * for light system bars on a real window's insets controller.
 */
package com.dravelio.dravelio_glasses_ble_plugin;

import static android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
import static android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.WindowInsetsController;

import com.dravelio.wifi.ApiCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WifiTest extends PluginTestBase {

    @Test
    public void wifiOnForLiveThenOff() throws Exception {
        connect();
        // wifiType 3 with an ssid and password is reported back as type LIVE in the state events
        // below.
        List<String> printed = run("method_glasses enableWifi {\"wifiType\": 3, \"ssid\": \"phone-hotspot\", \"password\": \"secret123\"}", "wait 800",
                "method_glasses getWifiTransport",
                "method_glasses resetWifiTransport",
                "method_glasses disableWifi", "wait 300");
        // The live URL event carries the base URL of the host's file server, which the host gave
        // the glasses as theirs.
        String url = host.fileServer.getBaseUrl();
        assertPrinted(printed, "reply method_glasses enableWifi success true");
        assertPrinted(printed, "event event_live_url " + url);
        assertPrinted(printed, "event event_action_result {\"action\":\"wifi_state\",\"state\":0,\"type\":\"LIVE\"}");
        // AP, because the host turned the phone's Wi-Fi Direct feature off, so the phone joins the
        // glasses' access point.
        assertPrinted(printed, "reply method_glasses getWifiTransport success AP");
        assertPrinted(printed, "reply method_glasses disableWifi success true");
        // The enable reports state 0 and the disable reports state 5, both tagged LIVE.
        assertPrinted(printed, "event event_action_result {\"action\":\"wifi_state\",\"state\":5,\"type\":\"LIVE\"}");
        // a listener that comes later gets the live URL the handler holds
        List<Object> late = new ArrayList<>();
        host.messenger.listen(ChannelNames.EVENT_LIVE_URL, null, late::add);
        // No idle runs between listen and this read, so the held URL must be handed over during
        // listen itself.
        assertEquals(url, late.get(0));
    }

    @Test
    public void mediaDownloadToAFolderWithProgress() throws Exception {
        connect();
        File target = new File(host.files, "media-test");
        // wifiType 1 is reported as type FILE; the 4000 ms wait gives the three media time to
        // download.
        List<String> printed = run("method_glasses enableWifi {\"wifiType\": 1}", "wait 800",
                "method_glasses connectToDeviceWifiWithCredentials", "wait 800",
                "method_glasses getWifiTransport",
                "method_glasses downloadMediaFilesToDir {\"targetDir\": \"" + target + "\"}", "wait 4000");
        assertPrinted(printed, "event event_action_result {\"action\":\"wifi_state\",\"state\":0,\"type\":\"FILE\"}");
        assertPrinted(printed, "reply method_glasses getWifiTransport success AP");
        assertPrintedStart(printed, "event event_action_result {\"current\":0,\"total\":100,\"stage\":\"started\"");
        assertPrintedStart(printed, "event event_action_result {\"current\":2,\"total\":3,\"stage\":\"downloading\"");
        // Progress goes from started at 0/100, through the second of three files, to completed at
        // 100/100.
        assertPrintedStart(printed, "event event_action_result {\"current\":100,\"total\":100,\"stage\":\"completed\"");
        String reply = printed.stream().filter(l -> l.startsWith("reply method_glasses downloadMediaFilesToDir success ")).findFirst().get();
        // successCount 3 matches the three media the host's file server holds.
        assertTrue(reply, reply.contains("\"success\":true") && reply.contains("\"successCount\":3"));
        assertTrue(new File(target, "IMG_0001.jpg").isFile());
        assertTrue(new File(target, "VID_0002.mp4").isFile());
        // The Opus recording of 25 microphone frames arrives as PCM of 640 bytes per frame: 25 ×
        // 640 = 16000 bytes.
        assertEquals(25 * 640, new File(target, "REC_0003.pcm").length());
    }

    @Test
    public void lightBarsChangeTheirOwnBar() {
        WindowInsetsController bars = Robolectric.buildActivity(Activity.class).setup().get().getWindow().getInsetsController();
        ApiCompat.setLightStatusBars(bars, APPEARANCE_LIGHT_STATUS_BARS);
        assertEquals(APPEARANCE_LIGHT_STATUS_BARS, bars.getSystemBarsAppearance());
        ApiCompat.setLightNavigationBars(bars, APPEARANCE_LIGHT_NAVIGATION_BARS);
        // Setting the navigation-bar bit keeps the status-bar bit set earlier, so the appearance
        // is the OR of both.
        assertEquals(APPEARANCE_LIGHT_STATUS_BARS | APPEARANCE_LIGHT_NAVIGATION_BARS, bars.getSystemBarsAppearance());
    }
}
