/*
 * Tests the AllWinner upgrade from the phone's side. upgrade() writes a random firmware file,
 * starts the upgrade and lets the loopers run until the listener reports completion or an error.
 * The listener's callbacks are recorded as strings in events, in order. Two tests check the full
 * success sequence and the failure that follows when the file is gone, and that LocalFileServer
 * has stopped serving afterwards. Two more check how LocalFileServer builds its URL from the base
 * URL in WifiInfoProvider.
 */
package com.dravelio.glasses;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.dravelio.glasses.conn.listener.CRPOtaListener;
import com.dravelio.glasses.sdk.R;
import com.dravelio.server.LocalFileServer;
import com.dravelio.wifi.WifiInfoProvider;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * AllWinner OTA: the phone serves the firmware file and sends its URL to the glasses as
 * OTAPackageInfo; the glasses fetch it with a range request and report OTAState, which reaches the
 * listener.
 */
public class GlassesAllWinnerOtaTest extends GlassesTestBase {
    private static final String URL = "http://127.0.0.1:8182/aw-firmware.img";

    private final List<String> events = new ArrayList<>();

    /**
     * Maps each callback to one string, so a whole run can be compared as a single list.
     */
    private final CRPOtaListener listener = new CRPOtaListener() {
        @Override public void onProgressStarting() { events.add("starting"); }
        @Override public void onProgressChanged(int progress) { events.add("progress " + progress); }
        @Override public void onCompleted() { events.add("completed"); }
        @Override public void onError(int code, String message) { events.add("error " + code + " " + message); }
        @Override public void onDownloadStarting() { events.add("download starting"); }
        @Override public void onDownloadComplete() { events.add("download complete"); }
        @Override public void onAborted() { events.add("aborted"); }
    };

    @After
    @Override
    public void tearDown() {
        // LocalFileServer and WifiInfoProvider are singletons, so they are stopped and reset here
        // to keep one test's server and base URL out of the next.
        super.tearDown();
        LocalFileServer.getInstance().stop();
        WifiInfoProvider.getInstance().setBaseUrl(null);
    }

    /** Starts the upgrade and lets it run until the glasses have reported its end. */
    private void upgrade(boolean removeFile) throws Exception {
        connect();
        // The glasses' file server is on this machine, so the phone's address they reach is too.
        WifiInfoProvider.getInstance().setBaseUrl("http://127.0.0.1:8080/");
        byte[] firmware = new byte[3000];
        // The seed 7 makes the firmware bytes the same on every run.
        new Random(7).nextBytes(firmware);
        File file = new File(context.getFilesDir(), "aw-firmware.img");
        Files.write(file.toPath(), firmware);
        connection.startAllWinnerOta(file, listener);
        if (removeFile) {
            // The file is deleted after the upgrade has started but before the glasses fetch it,
            // so their fetch fails.
            Files.delete(file.toPath());
        }
        // At most 200 rounds of 50 ms idle plus a 10 ms sleep; the loop ends at "completed" or at
        // the first error.
        for (int i = 0; i < 200 && !events.contains("completed") && events.stream().noneMatch(e -> e.startsWith("error")); i++) {
            idle(50);
            Thread.sleep(10);
        }
    }

    @Test
    public void glassesFetchTheServedFileAndReportCompletion() throws Exception {
        upgrade(false);
        // Progress comes in four steps of 25 between starting and completed.
        assertEquals(Arrays.asList("starting", "progress 25", "progress 50", "progress 75", "progress 100", "completed"), events);
        assertServerStopped();
    }

    @Test
    public void aFileTheGlassesCannotFetchEndsInTheirFailure() throws Exception {
        upgrade(true);
        String message = context.getString(R.string.dfu_status_error_msg);
        // Error code 23 with the SDK's DFU error message comes right after starting, with no
        // progress in between.
        assertEquals(Arrays.asList("starting", "error 23 " + message), events);
        assertServerStopped();
    }

    @Test
    public void aSecondFileIsSharedWithoutStoppingTheFirst() throws Exception {
        WifiInfoProvider.getInstance().setBaseUrl("http://127.0.0.1:8080/");
        File first = new File(context.getFilesDir(), "first.img");
        File second = new File(context.getFilesDir(), "aw-firmware.img");
        Files.write(first.toPath(), new byte[]{1});
        Files.write(second.toPath(), new byte[]{2, 2});
        LocalFileServer.getInstance().startServer(first);
        // Starting a second file returns the URL named after that file, aw-firmware.img, and the
        // server then serves the second file's bytes.
        assertEquals(URL, LocalFileServer.getInstance().startServer(second));
        assertArrayEquals(new byte[]{2, 2}, new URL(URL).openStream().readAllBytes());
    }

    @Test
    public void noGlassesBaseUrlGivesNoUrl() throws Exception {
        WifiInfoProvider.getInstance().setBaseUrl(null);
        File file = new File(context.getFilesDir(), "aw-firmware.img");
        Files.write(file.toPath(), new byte[]{1});
        // With no base URL there is no host to build a URL from, so startServer returns null.
        assertNull(LocalFileServer.getInstance().startServer(file));
    }

    /**
     * Any HTTP response means something still answers on the URL; only an IOException counts as
     * stopped.
     */
    private static void assertServerStopped() {
        try {
            ((HttpURLConnection) new URL(URL).openConnection()).getResponseCode();
            fail("the file server is still serving");
        } catch (IOException expected) {
        }
    }
}
