/*
 * Connects to the glasses and follows LicenseManager and the certification handshake, idling the
 * main looper and sleeping the thread in turn so background HTTP and SDK work can finish. The
 * activation test points ApiCredentials at an ActivationServer. It expects one get-activation-code
 * request carrying the device serial, the FAILED state and one (2, 31) message to the glasses, and
 * it checks that other commands still work. Without credentials the state stays READY and no (2,
 * 31) message is sent. An empty HTTP reply to QuerySnCallback reports 10001. The glasses'
 * certification request gets the app's two handshake frames, then an onError log with code 1001.
 */
package com.dravelio.license;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.mltcode.paycertification.call.IQueryDevicesListener;
import com.dravelio.auth.AsrAuthFlow;
import com.dravelio.glasses.CRPBleClient;
import com.dravelio.glasses.conn.CRPBleConnection;
import com.dravelio.glasses.conn.CRPBleDevice;
import com.dravelio.glasses.util.BleLog;
import com.dravelio.util.ByteUtils2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.device.QuerySnCallback;
import glasses.GlassesStandIn;
import http.HttpResponse;

/**
 * The licence and certification checks, from the connection's ready callback and the glasses'
 * own requests, against the glasses stand-in and the refusing stand-ins: nothing passes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dravelio.command2")
public class LicenceChecksTest {
    private static final String ADDRESS = "C0:FF:EE:00:00:06";

    private Context context;
    private GlassesStandIn glasses;
    private CRPBleDevice device;
    private ActivationServer server;

    @Before
    public void setUp() {
        // isPrint is static, so once set it stays on for later tests in the same process.
        BleLog.isPrint = true;
        context = RuntimeEnvironment.getApplication();
        glasses = new GlassesStandIn(context, ADDRESS, "MY Glasses");
    }

    @After
    public void tearDown() {
        // ApiCredentials is a singleton; clearing it keeps one test's server address out of the
        // next.
        ApiCredentials.getInstance().clear();
        if (device != null) {
            device.disconnect();
            idle(100);
        }
        glasses.powerOff();
        if (server != null) {
            server.stop();
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the looper and the background threads (HTTP, the SDK's task thread) run. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of 20 ms of looper time plus 20 ms of real sleep, about 5 s of each.
        // It returns early once done holds; callers assert afterwards, so a timeout shows up as a
        // failed assertion.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            idle(20);
            Thread.sleep(20);
        }
    }

    private CRPBleConnection connect() {
        device = CRPBleClient.create(context).getBleDevice(ADDRESS);
        CRPBleConnection connection = device.connect();
        idle(1000);
        return connection;
    }

    @Test
    public void noLicenceOnTheDeviceAndTheActivationRefusedEndsFailed() throws Exception {
        server = new ActivationServer();
        // startServer's return value is handed over with a fixed token as the credentials.
        ApiCredentials.getInstance().setCredentials(server.startServer(), "host-app-token");
        CRPBleConnection connection = connect();
        LicenseManager licence = LicenseManager.getInstance();
        await(() -> licence.state == LicenseManager.LicenseState.FAILED);

        assertEquals(LicenseManager.LicenseState.FAILED, licence.state);
        // Exactly one HTTP call: no second request is made within the wait.
        assertEquals(1, server.requests.size());
        String request = server.requests.get(0);
        assertTrue(request, request.startsWith(ActivationServer.PREFIX + "get-activation-code "));
        assertTrue(request, request.contains("device_serial=" + ByteUtils2.toIdString(glasses.state.uuid)));
        // the device was asked once and got no licence from the app
        assertEquals(1, glasses.received(2, 31).size());

        // nothing else is held back
        List<Integer> battery = new ArrayList<>();
        connection.setBatteryListener(info -> battery.add(info.getLvl()));
        connection.queryBattery();
        idle(300);
        assertEquals(List.of(glasses.state.battery), battery);
    }

    @Test
    public void withoutCredentialsTheQueryStopsAtItsOwnCheck() {
        connect();
        // READY with no (2, 31) message means the flow stopped before asking the device.
        assertEquals(LicenseManager.LicenseState.READY, LicenseManager.getInstance().state);
        assertTrue(glasses.received(2, 31).isEmpty());
    }

    @Test
    public void anEmptyDeviceQueryReplyIsAFailure() {
        List<Integer> failures = new ArrayList<>();
        // Calls QuerySnCallback directly with an empty response body and no network; the empty
        // body must come back as onFail(10001) rather than onSuccess.
        new QuerySnCallback(new IQueryDevicesListener() {
            @Override
            public void onSuccess(String deviceId) {
                failures.add(0);
            }

            @Override
            public void onFail(int code) {
                failures.add(code);
            }
        }).onResponse(new HttpResponse(""));
        assertEquals(List.of(10001), failures);
    }

    @Test
    public void theDevicesCertificationRequestIsRefused() throws Exception {
        connect();
        glasses.pushCertificationRequest();
        // Waits, up to about 5 s, for the app's two handshake frames.
        await(() -> glasses.asrReceived.size() >= 2);
        // the app's side of the handshake: its time (08), then its start (01)
        assertEquals(2, glasses.asrReceived.size());
        // Only the first four bytes of the time frame are compared; the rest is not checked.
        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xBB, 0x08, 0x00},
                Arrays.copyOf(glasses.asrReceived.get(0), 4));
        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xBB, 0x01, 0x00}, glasses.asrReceived.get(1));

        // the glasses' challenge (02) cannot be answered without the SDK's key
        glasses.pushAsr(new byte[]{(byte) 0xAA, (byte) 0xBB, 0x02, 0x00, 0x10, 0x20, 0x30, 0x40});
        await(() -> logged("PayCertificationApi onError"));
        // The expected line carries AsrAuthFlow's current sessionId and code 1001.
        assertTrue(logged("PayCertificationApi onError: session=" + AsrAuthFlow.getInstance().sessionId + ", code=1001"));
        assertFalse(logged("PayCertificationApi onSuccess"));
        // Still two frames: the app sent nothing in answer to the challenge.
        assertEquals(2, glasses.asrReceived.size());
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // msg can be null, so it is tested before contains.
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
