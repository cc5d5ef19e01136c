package com.dravelio.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dravelio.app.AppContext;
import com.dravelio.command.PacketWriter;
import com.dravelio.command2.CommandMessage;
import com.dravelio.command2.MessageSender;
import com.dravelio.glasses.conn.listener.CRPOtaListener;
import com.dravelio.glasses.conn.protos.OTAPackageInfo;
import com.dravelio.glasses.conn.protos.OTAState;
import com.dravelio.glasses.sdk.R;
import com.dravelio.server.LocalFileServer;
import com.dravelio.wifi.WifiInfoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * AllWinner OTA: the phone serves the firmware, sends its URL to the glasses as OTAPackageInfo, and
 * the glasses' OTAState reports reach the listener. The test plays the glasses: it reads the URL from
 * the packet the SDK queued, fetches the file with a range request, and hands OTAState messages to
 * OtaManager as the dispatcher does (model 4, feature 7).
 */
@RunWith(RobolectricTestRunner.class)
public class AllWinnerOtaTest {
    private final List<String> events = new ArrayList<>();
    private byte[] firmware;
    private File file;

    private final CRPOtaListener listener = new CRPOtaListener() {
        @Override public void onProgressStarting() { events.add("starting"); }
        @Override public void onProgressChanged(int progress) { events.add("progress " + progress); }
        @Override public void onCompleted() { events.add("completed"); }
        @Override public void onError(int code, String message) { events.add("error " + code + " " + message); }
        @Override public void onDownloadStarting() { events.add("download starting"); }
        @Override public void onDownloadComplete() { events.add("download complete"); }
        @Override public void onAborted() { events.add("aborted"); }
    };

    @Before
    public void setUp() throws IOException {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        // The glasses' file server is on this machine, so the phone's address they reach is too.
        WifiInfoProvider.getInstance().setBaseUrl("http://127.0.0.1:8080/");
        firmware = new byte[3000];
        new Random(7).nextBytes(firmware);
        file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "aw-firmware.img");
        Files.write(file.toPath(), firmware);
    }

    @After
    public void tearDown() {
        LocalFileServer.getInstance().stop();
        WifiInfoProvider.getInstance().setBaseUrl(null);
        MessageSender.getInstance().reset();
        PacketWriter.getInstance().reset();
    }

    /** Starts the upgrade and returns the URL the glasses were sent. */
    private String startAndReadSentUrl() throws IOException {
        OtaManager.getInstance().startUpgrade(file, listener);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        CommandMessage sent = MessageSender.getInstance().currentMessage;
        byte[] packet = sent.getPayload();
        assertEquals(4, packet[4]);
        assertEquals(5, packet[5]);
        OTAPackageInfo info = OTAPackageInfo.parseFrom(Arrays.copyOfRange(packet, 6, packet.length));
        assertEquals(firmware.length, info.getSize());
        return info.getPath();
    }

    private static void report(OTAState.StateType type, int progress) throws IOException {
        byte[] payload = OTAState.newBuilder().setType(type).setProgress(progress).build().toByteArray();
        OtaManager.getInstance().onOtaStateChanged(OTAState.parseFrom(payload));
    }

    @Test
    public void glassesFetchTheServedFileAndReportCompletion() throws IOException {
        String url = startAndReadSentUrl();
        assertEquals("http://127.0.0.1:8182/aw-firmware.img", url);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Range", "bytes=1000-");
        assertEquals(206, connection.getResponseCode());
        assertEquals("bytes 1000-2999/3000", connection.getHeaderField("Content-Range"));
        assertEquals("2000", connection.getHeaderField("Content-Length"));
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            assertArrayEquals(Arrays.copyOfRange(firmware, 1000, 3000), out.toByteArray());
        }

        report(OTAState.StateType.StateProgress, 40);
        report(OTAState.StateType.StateProgress, 100);
        report(OTAState.StateType.StateSuccess, 100);
        assertEquals(Arrays.asList("starting", "progress 40", "progress 100", "completed"), events);
        assertServerStopped(url);
    }

    @Test
    public void glassesReportFailure() throws IOException {
        String url = startAndReadSentUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Range", "bytes=3000-");
        assertEquals(416, connection.getResponseCode());

        report(OTAState.StateType.StateProgress, 10);
        report(OTAState.StateType.StateFail, 0);
        String message = RuntimeEnvironment.getApplication().getString(R.string.dfu_status_error_msg);
        assertEquals(Arrays.asList("starting", "progress 10", "error 23 " + message), events);
        assertServerStopped(url);
    }

    private static void assertServerStopped(String url) {
        try {
            ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
            fail("the file server is still serving");
        } catch (IOException expected) {
        }
    }
}
