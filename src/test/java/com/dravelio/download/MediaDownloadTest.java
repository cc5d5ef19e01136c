/*
 * Runs MediaFileDownloader end to end against a local WifiFileServer under Robolectric, then
 * checks what reached a DownloadRecorder and what was written to the media folder. Setup gives the
 * app files dir room to write, starts the server and stores its base URL in the WifiInfoProvider
 * singleton, which is where the downloader looks for it. Each test fills the server, calls
 * startDownload, then polls with waitFor until the recorder shows a final event. tearDown stops
 * the server and clears the provider, so the URL does not carry over into the next test.
 */
package com.dravelio.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dravelio.download.DownloadRecorder.idle;
import static com.dravelio.download.DownloadRecorder.waitFor;

import android.content.Context;

import com.dravelio.app.AppContext;
import com.dravelio.download2.HttpHelper;
import com.dravelio.glasses.conn.protos.FileUrlBase;
import com.dravelio.glasses.conn.type.CRPWifiTransport;
import com.dravelio.storage.StoragePaths;
import com.dravelio.wifi.WifiConnectionManager;
import com.dravelio.wifi.WifiInfoProvider;

import glasses.device.WifiFileServer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Media downloads from the glasses' Wi-Fi file server (stand-in), as the connection runs them. */
@RunWith(RobolectricTestRunner.class)
public class MediaDownloadTest {
    private WifiFileServer server;
    private Context context;
    private File mediaDir;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppContext.setContext(context);
        // Registers 100000 total, free and available blocks for the files dir, so the free-space
        // check passes. storageTooLowEndsInCode6 registers zero free blocks instead.
        ShadowStatFs.registerStats(context.getFilesDir(), 100000, 100000, 100000);
        server = new WifiFileServer();
        // the base URL as the glasses push it over BLE (model 4 feature 4) and the dispatcher
        // stores it
        byte[] pushed = FileUrlBase.newBuilder().setUrlBase(server.getBaseUrl()).build().toByteArray();
        // Parsing the serialized bytes back means the stored URL has gone through the same
        // protobuf encoding and decoding as a URL received from the glasses.
        WifiInfoProvider.getInstance().setBaseUrl(FileUrlBase.parseFrom(pushed).getUrlBase());
        mediaDir = new File(StoragePaths.getMediaDir());
    }

    @After
    public void tearDown() {
        server.stop();
        WifiInfoProvider.getInstance().clear();
    }

    @Test
    public void mediaFilesAndArPackageDownloadIntoMediaFolder() throws Exception {
        File a = server.addMedia("a.jpg", 20000);
        File b = server.addMedia("b.mp4", 60000);
        // addArPackage returns the package's directory name, which is used below to build the
        // expected paths.
        String pkg = server.addArPackage("1");
        DownloadRecorder rec = new DownloadRecorder();

        new MediaFileDownloader().startDownload(rec);
        waitFor(() -> rec.events.contains("success"));

        String pkgDir = new File(mediaDir, pkg).getPath();
        List<String> expected = Arrays.asList(new File(mediaDir, "a.jpg").getPath(), new File(mediaDir, "b.mp4").getPath(), pkgDir);
        // Files are reported in server order: a.jpg, then b.mp4, then the AR package. The package
        // counts as a single entry, given as its directory, and that entry also appears in
        // packages.
        assertEquals(expected, rec.files);
        assertEquals(Collections.singletonList(pkgDir), rec.packages);
        assertEquals(mediaDir.getPath(), rec.allDir);
        assertEquals(expected, rec.all);
        // The "all" callback, which carries the media dir and the full list, comes before
        // "success".
        assertEquals(Arrays.asList("start", "all", "success"), rec.events);
        // The total is 3: two media files plus one package.
        assertEquals(3, rec.lastTotal);
        // More than three progress calls for three items shows that at least one item reports
        // progress more than once.
        assertTrue(rec.progressCalls > 3);
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(mediaDir, "a.jpg").toPath()));
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(mediaDir, "b.mp4").toPath()));
        // The package's two member files must match the server copies under media/<pkg>/ byte for
        // byte.
        for (String name : new String[]{"msg_list.bin", "photo.jpg"}) {
            assertArrayEquals(Files.readAllBytes(new File(server.getRoot(), "media/" + pkg + "/" + name).toPath()),
                    Files.readAllBytes(new File(pkgDir, name).toPath()));
        }
    }

    @Test
    public void fileFailedWith5xxIsRetriedThenServed() throws Exception {
        File b = server.addMedia("b.jpg", 5000);
        // Arms one 503 answer for b.jpg; the request after that one is served normally.
        server.failNext("media/b.jpg", 1, 503);
        DownloadRecorder rec = new DownloadRecorder();

        new MediaFileDownloader().startDownload(rec);
        waitFor(() -> rec.events.contains("success"));

        // Two requests: the one answered with 503 and the retry that delivered the file.
        assertEquals(2, Collections.frequency(server.getRequests(), "media/b.jpg"));
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(mediaDir, "b.jpg").toPath()));
    }

    @Test
    public void missingFileEndsInCode3AfterBatchRetries() throws Exception {
        server.addMedia("a.jpg", 1000);
        // gone.jpg is listed by the server but has no file behind it.
        server.listMissingMedia("gone.jpg");
        DownloadRecorder rec = new DownloadRecorder();

        new MediaFileDownloader().startDownload(rec);
        waitFor(() -> rec.events.contains("fail 3"));

        // a.jpg is still downloaded and reported, even though the run ends in failure.
        assertEquals(Collections.singletonList(new File(mediaDir, "a.jpg").getPath()), rec.files);
        // The missing file is requested six times before the run fails with code 3.
        assertEquals(6, Collections.frequency(server.getRequests(), "media/gone.jpg"));
        assertFalse(rec.events.contains("success"));
    }

    @Test
    public void missingFileOfArPackageEndsInCode4() throws Exception {
        String pkg = server.addArPackage("2");
        // Removing one member of the package makes the whole package fail with code 4, and no file
        // is reported.
        assertTrue(new File(server.getRoot(), "media/" + pkg + "/photo.jpg").delete());
        DownloadRecorder rec = new DownloadRecorder();

        new MediaFileDownloader().startDownload(rec);
        waitFor(() -> rec.events.contains("fail 4"));

        assertTrue(rec.files.isEmpty());
    }

    @Test
    public void storageTooLowEndsInCode6() throws Exception {
        // Zero free and available blocks make the run fail with code 6 before a.jpg is written.
        ShadowStatFs.registerStats(context.getFilesDir(), 100, 0, 0);
        server.addMedia("a.jpg", 1000);
        DownloadRecorder rec = new DownloadRecorder();

        new MediaFileDownloader().startDownload(rec);
        waitFor(() -> rec.events.contains("fail 6"));

        assertFalse(new File(mediaDir, "a.jpg").exists());
    }

    @Test
    public void noBaseUrlEndsInCode5WithoutStart() {
        // Without a base URL, startDownload reports "fail 5" before it returns, so nothing needs
        // to be awaited, and "start" is never sent.
        WifiInfoProvider.getInstance().clear();
        DownloadRecorder rec = new DownloadRecorder();

        new MediaFileDownloader().startDownload(rec);

        assertEquals(Collections.singletonList("fail 5"), rec.events);
    }

    @Test
    public void p2pTransportWithoutPreparedLinkEndsInCode2() throws Exception {
        server.addMedia("a.jpg", 1000);
        // P2P transport without a prepared link fails with code 2 before any request reaches the
        // server. The finally block restores the transport so later tests use the default one.
        WifiConnectionManager.setTransport(CRPWifiTransport.P2P);
        try {
            DownloadRecorder rec = new DownloadRecorder();

            new MediaFileDownloader().startDownload(rec);
            waitFor(() -> rec.events.contains("fail 2"));

            assertEquals(Arrays.asList("start", "fail 2"), rec.events);
            assertTrue(server.getRequests().isEmpty());
        } finally {
            WifiConnectionManager.resetTransport();
        }
    }

    @Test
    public void cancelMidDownloadStopsWithoutResult() throws Exception {
        server.addMedia("big.mp4", 400000);
        // A 400000-byte file with a 50 ms delay per chunk keeps the download running long enough
        // to cancel it after the first progress call.
        server.setChunkDelayMs(50);
        DownloadRecorder rec = new DownloadRecorder();
        MediaFileDownloader downloader = new MediaFileDownloader();

        downloader.startDownload(rec);
        waitFor(() -> rec.progressCalls > 0);
        downloader.cancelDownload();
        // A cancelled run still sends "all", with an empty list. The idle(1000) then gives any
        // late callback time to arrive, so the exact event list proves that no success or fail
        // follows.
        waitFor(() -> rec.events.contains("all"));
        idle(1000);

        assertEquals(Arrays.asList("start", "all"), rec.events);
        assertTrue(rec.all.isEmpty());
        assertFalse(new File(mediaDir, "big.mp4").exists());
        // Cancelling leaves no session behind on the downloader.
        assertNull(downloader.currentSession);
    }

    @Test
    public void getWithHeadersSendsThemAsRequestHeaders() throws Exception {
        String url = server.getBaseUrl() + "media_list";
        AtomicReference<Request> sent = new AtomicReference<>();
        HttpHelper.getWithHeaders(url, Collections.singletonMap("Authorization", "Bearer abc"), new Callback() {
            @Override public void onFailure(Call call, IOException e) { }
            // The response is closed and the request it answers is kept, so the headers that were
            // actually sent can be checked.
            @Override public void onResponse(Call call, Response response) { response.close(); sent.set(response.request()); }
        });
        waitFor(() -> sent.get() != null);

        assertEquals(url, sent.get().url().toString());
        assertEquals("Bearer abc", sent.get().header("Authorization"));
    }
}
