/*
 * Checks the firmware flows: the version check and HTTP firmware download, the OTA started with
 * setOTAModeEnter and sendOTAPackageInfo, and the startJLOTA upgrade along with its cancellation.
 * Progress events carry type 1 while running, type 2 at 100, and type 3 with progress 0 after a
 * cancel.
 */
package com.dravelio.dravelio_glasses_ble_plugin;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FirmwareTest extends PluginTestBase {

    @Test
    public void checkFindsTheNewFirmwareAndDownloadFetchesIt() throws Exception {
        connect();
        // The ".missing" suffix points the second download at a path the server answers with 404.
        List<String> printed = run(
                "method_glasses checkLatestVersion {\"mac\": \"C0:FF:EE:00:00:01\", \"fw1Ver\": \"V1.0.8\", \"fw2Ver\": \"V1.0.3\"}",
                "wait 800",
                "method_glasses downloadFirmware {\"url\": \"$FIRMWARE_URL\"}", "wait 500",
                "method_glasses downloadFirmware {\"url\": \"$FIRMWARE_URL.missing\"}", "wait 500");
        // The reply is the first printed line. The latest V1.0.9 is newer than the current fw1Ver
        // V1.0.8, so hasUpdate is true.
        assertEquals("reply method_glasses checkLatestVersion success {\"hasUpdate\":true,\"latestVersion\":{\"firmwareVer\":\"V1.0.9\",\"firmwareNum\":1,\"firmwareSize\":10000,\"firmwareFile\":\"" + host.firmwareUrl + "\",\"firmwareMd5\":\"\",\"type\":1},\"message\":\"update_available\",\"currentVersion\":{\"fw1Ver\":\"V1.0.8\",\"fw2Ver\":\"V1.0.3\",\"mac\":\"C0:FF:EE:00:00:01\"},\"status\":\"success\"}",
                printed.get(0));
        // The success reply ends with the saved file's path. Stripping the fixed prefix leaves
        // that path, and the file must be 6000 bytes.
        String path = printed.get(1).substring("reply method_glasses downloadFirmware success ".length());
        assertEquals(6000, new File(path).length());
        assertEquals("reply method_glasses downloadFirmware error DOWNLOAD_FIRMWARE_ERROR HTTP error: 404 null", printed.get(2));
    }

    @Test
    public void allWinnerOtaReportsProgressToTheEnd() throws Exception {
        connect();
        List<String> printed = run("method_glasses setOTAModeEnter", "wait 800",
                "method_glasses sendOTAPackageInfo {\"path\": \"" + new File(host.files, "firmware.bin") + "\"}", "wait 3000");
        assertPrinted(printed, "reply method_glasses setOTAModeEnter success true");
        assertPrinted(printed, "event event_action_result {\"action\":\"wifi_state\",\"state\":0,\"type\":\"OTA\"}");
        assertPrinted(printed, "reply method_glasses sendOTAPackageInfo success true");
        assertPrinted(printed, "event event_ota_progress {\"progress\":50,\"type\":1}");
        // The run must end on the 100 / type 2 event, so no progress event may follow completion.
        assertEquals("event event_ota_progress {\"progress\":100,\"type\":2}", printed.get(printed.size() - 1));
    }

    @Test
    public void jieLiOtaRunsAndCanBeCancelled() throws Exception {
        connect();
        String start = "method_glasses startJLOTA {\"path\": \"" + new File(host.files, "firmware.bin") + "\"}";
        List<String> printed = run(start, "wait 6000");
        assertPrinted(printed, "reply method_glasses startJLOTA success true");
        assertPrinted(printed, "event event_ota_progress {\"progress\":0,\"type\":1}");
        assertEquals("event event_ota_progress {\"progress\":100,\"type\":2}", printed.get(printed.size() - 1));
        // the glasses come back on their own after the upgrade, then an upgrade is cancelled
        printed = run("wait 14000", start, "wait 300", "method_glasses cancelJLOTA", "wait 300");
        assertPrinted(printed, "event event_connection_state {\"connectState\":2,\"autoConnect\":true}");
        // Only the last two lines are compared: the cancel reply, then a progress 0 / type 3
        // event.
        assertEquals(Arrays.asList("reply method_glasses cancelJLOTA success true", "event event_ota_progress {\"progress\":0,\"type\":3}"),
                printed.subList(printed.size() - 2, printed.size()));
    }
}
