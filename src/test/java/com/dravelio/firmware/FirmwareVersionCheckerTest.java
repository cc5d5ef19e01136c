/*
 * Checks FirmwareVersionChecker against a local FirmwareVersionServer that offers one firmware,
 * V2.1.10. Each test sends a request with the device's two firmware versions and waits for exactly
 * one callback. The callback answers "latest" when the device already runs the offered version,
 * and otherwise gives a CRPNewFirmwareVersionInfo filled from the server's entry. The checker's
 * server URL is static, so it is set before each test and cleared after.
 */
package com.dravelio.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravelio.glasses.conn.bean.CRPFirmwareRequestInfo;
import com.dravelio.glasses.conn.bean.CRPNewFirmwareVersionInfo;
import com.dravelio.glasses.conn.callback.CRPNewFirmwareVersionCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The version check against the firmware-version server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareVersionCheckerTest {
    private FirmwareVersionServer server;
    /**
     * The callbacks add to this list, and check polls it until it holds an answer.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new FirmwareVersionServer();
        // The URL and the md5 string of this entry are what the new-version test expects to get
        // back.
        server.firmwares.add(new FirmwareVersionServer.Firmware(2, "V2.1.10", "http://127.0.0.1/aw-2.1.10.img", "9e107d9d", 3));
        // startServer returns the server's URL, and the checker sends its requests there.
        FirmwareVersionChecker.setServerUrl(server.startServer());
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the static URL keeps this server's address from reaching later tests.
        FirmwareVersionChecker.setServerUrl(null);
    }

    /**
     * In these tests only the second version changes, and it alone decides the answer.
     */
    private Object check(String fw1, String fw2) throws InterruptedException {
        new FirmwareVersionChecker().check(new CRPFirmwareRequestInfo("C0:11:22:33:44:55", fw1, fw2),
                new CRPNewFirmwareVersionCallback() {
                    @Override
                    public void onLatestVersion() {
                        answers.add("latest");
                    }

                    @Override
                    public void onNewVersion(CRPNewFirmwareVersionInfo info) {
                        answers.add(info);
                    }
                });
        // Polls up to 500 × 10 ms, about 5 s, idling the main looper each time in case the
        // callback is posted there; the loop stops at the first answer.
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Exactly one answer: the checker must not call both callbacks, or either one twice.
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    @Test
    public void deviceOnTheNewestFirmwareIsLatest() throws Exception {
        // V2.1.10 equals the offered version, so the device is on the latest.
        assertEquals("latest", check("V1.0.3", "V2.1.10"));
    }

    @Test
    public void olderFirmwareGetsTheNewVersion() throws Exception {
        // V2.1.9 counts as older than V2.1.10, so the parts are compared as numbers (9 < 10), not
        // as text.
        Object answer = check("V1.0.3", "V2.1.9");
        assertTrue(answer instanceof CRPNewFirmwareVersionInfo);
        CRPNewFirmwareVersionInfo info = (CRPNewFirmwareVersionInfo) answer;
        assertTrue(info.isHas_upgrade());
        assertEquals("V2.1.10", info.getNewVersion());
        assertEquals("http://127.0.0.1/aw-2.1.10.img", info.getFileUrl());
        assertEquals("9e107d9d", info.getMd5());
        assertEquals(CRPNewFirmwareVersionInfo.OTA_TYPE_PROGRESS, info.getOtaType());
        assertEquals(CRPNewFirmwareVersionInfo.FIRMWARE_TYPE_ALLWINNER, info.getFirmwareType());
    }
}
