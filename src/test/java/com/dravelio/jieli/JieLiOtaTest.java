/*
 * Runs a JieLi OTA upgrade of a 5000-byte random image through OtaHelper against the glasses
 * object and checks the listener's event list. One test runs the single-backup mode to completion
 * and expects the image to be stored twice. The other cancels at the first non-zero progress and
 * expects one abort and no stored image. Setup points AppContext at the glasses address. tearDown
 * releases OtaHelper, resets CommandSender, clears the extra GATT from GattConnection and powers
 * the glasses off, since these singletons outlive each test.
 */
package com.dravelio.jieli;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.dravelio.app.AppContext;
import com.dravelio.gatt.GattConnection;
import com.dravelio.glasses.conn.listener.CRPOtaListener;

import glasses.GlassesStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * JieLi OTA through OtaHelper and JieLiOtaManager over a second GATT link, against the glasses
 * stand-in, which speaks the JieLi SDK stand-in's framing on the OTA service.
 */
@RunWith(RobolectricTestRunner.class)
public class JieLiOtaTest {
    private static final String ADDRESS = "C0:11:22:33:44:55";

    private final List<String> events = new ArrayList<>();
    private byte[] firmware;
    private File file;
    private GlassesStandIn glasses;
    private boolean cancelAtFirstProgress;

    /**
     * Every callback appends a string, so the assertions check order through indexes into events.
     */
    private final CRPOtaListener listener = new CRPOtaListener() {
        @Override public void onProgressStarting() { events.add("starting"); }
        @Override public void onProgressChanged(int progress) {
            events.add("progress " + progress);
            // The flag is cleared before posting so that only one cancel is queued, and posting
            // defers the cancel until after this callback returns.
            if (cancelAtFirstProgress && progress > 0) {
                cancelAtFirstProgress = false;
                new Handler(Looper.getMainLooper()).post(() -> OtaHelper.getInstance().cancel());
            }
        }
        @Override public void onCompleted() { events.add("completed"); }
        @Override public void onError(int code, String message) { events.add("error " + code + " " + message); }
        @Override public void onDownloadStarting() { events.add("download starting"); }
        @Override public void onDownloadComplete() { events.add("download complete"); }
        @Override public void onAborted() { events.add("aborted"); }
    };

    @Before
    public void setUp() throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        AppContext.setDeviceAddress(ADDRESS);
        firmware = new byte[5000];
        // A fixed seed gives the same 5000 bytes on each run.
        new Random(3).nextBytes(firmware);
        file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "jl-firmware.ufw");
        Files.write(file.toPath(), firmware);
        glasses = new GlassesStandIn(RuntimeEnvironment.getApplication(), ADDRESS, "MY Glasses");
    }

    @After
    public void tearDown() {
        OtaHelper.getInstance().release();
        CommandSender.getInstance().reset();
        GattConnection.getInstance().setOtherGatt(null);
        glasses.powerOff();
    }

    private void runUntil(String event) {
        // Up to 600 steps of 100 ms, 60 s of looper time. It returns when the event appears or
        // time runs out, and the assertions fail in the latter case.
        for (int i = 0; i < 600 && !events.contains(event); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void singleBackupUpgradeRunsLoaderThenFirmwareToCompletion() {
        // false makes the glasses run the single-backup path, which receives the image in two
        // stages.
        glasses.otaDoubleBackup = false;
        OtaHelper.getInstance().start(file, listener);
        runUntil("completed");

        // the loader stage, the restart and reconnect, then the firmware stage
        assertEquals(2, glasses.otaImages.size());
        assertArrayEquals(firmware, glasses.otaImages.get(0));
        assertArrayEquals(firmware, glasses.otaImages.get(1));
        assertEquals("starting", events.get(0));
        assertTrue(events.contains("download starting"));
        assertTrue(events.indexOf("download complete") < events.indexOf("completed"));
        // Progress must reach 100 before the download is reported complete.
        assertEquals("progress 100", events.get(events.indexOf("download complete") - 1));
        assertEquals("completed", events.get(events.size() - 1));
        assertFalse(OtaHelper.getInstance().hasActiveSession());
    }

    @Test
    public void cancelMidwayAbortsAndStopsTheTransfer() {
        OtaHelper.getInstance().start(file, listener);
        // the user cancels once the first data has gone over
        cancelAtFirstProgress = true;
        // A single 10 s run of the looper, with no polling, in which the posted cancel must take
        // effect.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        // A progress value starting with 1 to 9 shows that data had flowed before the cancel.
        assertTrue(events.stream().anyMatch(e -> e.matches("progress [1-9].*")));
        assertEquals("aborted", events.get(events.size() - 1));
        assertEquals(1, events.stream().filter("aborted"::equals).count());
        assertFalse(events.contains("progress 100"));
        assertFalse(events.contains("completed"));
        // Neither stage stored an image when the transfer stopped.
        assertTrue(glasses.otaImages.isEmpty());
        assertFalse(OtaHelper.getInstance().hasActiveSession());
    }
}
