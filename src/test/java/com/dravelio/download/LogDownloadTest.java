/*
 * Runs ResourceDownloader against a local WifiFileServer whose base URL reaches WifiInfoProvider
 * after a round trip through FileUrlBase protobuf bytes. One test downloads two logs and checks
 * the callback order, the new folder, the paths and the bytes. The other serves a log name that
 * climbs out of the folder and expects failure code 4 after only the log list was fetched.
 * tearDown stops the server and clears the provider, since the provider is a process-wide
 * singleton that would otherwise carry the URL into the next test.
 */
package com.dravelio.download;

import static com.dravelio.download.DownloadRecorder.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dravelio.app.AppContext;
import com.dravelio.glasses.conn.protos.FileUrlBase;
import com.dravelio.storage.StoragePaths;
import com.dravelio.wifi.WifiInfoProvider;

import glasses.device.WifiFileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Log download from the glasses' Wi-Fi file server (stand-in), as
 * GlassesBleConnection.downloadLogFile runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class LogDownloadTest {
    private WifiFileServer server;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.setContext(context);
        // Registers 100000 free blocks for the files directory, so any free-space check made
        // before writing finds room.
        ShadowStatFs.registerStats(context.getFilesDir(), 100000, 100000, 100000);
        server = new WifiFileServer();
        // the base URL as the glasses push it over BLE (model 4 feature 4) and the dispatcher
        // stores it
        byte[] pushed = FileUrlBase.newBuilder().setUrlBase(server.getBaseUrl()).build().toByteArray();
        // Serialised and parsed again so the URL arrives exactly as the BLE message carries it.
        WifiInfoProvider.getInstance().setBaseUrl(FileUrlBase.parseFrom(pushed).getUrlBase());
    }

    @After
    public void tearDown() {
        server.stop();
        WifiInfoProvider.getInstance().clear();
    }

    @Test
    public void logFilesDownloadIntoNewFolder() throws Exception {
        File sys = server.addLog("sys.log", 3000);
        // A name with a folder part checks that subfolders under the download folder are kept.
        File crash = server.addLog("crash/1.log", 2000);
        DownloadRecorder rec = new DownloadRecorder();

        new ResourceDownloader().download(rec);
        waitFor(() -> rec.events.contains("all"));

        assertEquals(Arrays.asList("start", "success", "all"), rec.events);
        // Each run writes into a new folder named after the download root, an underscore and a
        // suffix.
        assertTrue(rec.allDir.startsWith(StoragePaths.getDownloadRoot() + "_"));
        // Expected in the order the logs were added to the server.
        List<String> expected = Arrays.asList(new File(rec.allDir, "sys.log").getPath(), new File(rec.allDir, "crash/1.log").getPath());
        assertEquals(expected, rec.all);
        assertEquals(expected, rec.files);
        assertArrayEquals(Files.readAllBytes(sys.toPath()), Files.readAllBytes(new File(expected.get(0)).toPath()));
        assertArrayEquals(Files.readAllBytes(crash.toPath()), Files.readAllBytes(new File(expected.get(1)).toPath()));
    }

    @Test
    public void logNameOutsideTheFolderFailsWithCode4() throws Exception {
        server.addLog("../escape.log", 100);
        DownloadRecorder rec = new DownloadRecorder();

        new ResourceDownloader().download(rec);
        waitFor(() -> rec.events.contains("fail 4"));

        // Only log_list was requested, so the bad name ends the run before any log file is
        // fetched.
        assertEquals(Collections.singletonList("log_list"), server.getRequests());
    }
}
