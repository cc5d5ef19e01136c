/*
 * Stand-in for the firmware-version server that FirmwareVersionChecker asks. A small HTTP server on
 * 127.0.0.1 (a free port) that holds a firmware list and answers GET ?mac=..&fw1_ver=..&fw2_ver=..
 * from it: the first firmware in the list whose version is newer than the device's version of the
 * same type (type 1 against fw1_ver, type 2 against fw2_ver) is answered as
 * {"has_upgrade":true,"new_version","file_url","md5","ota_type","firmware_type"}; when there is
 * none, {"has_upgrade":false}. Versions compare by their numbers in order ("1.0.10" is newer than
 * "1.0.9").
 */
package com.dravelio.firmware;

import com.dravelio.glasses.conn.bean.CRPNewFirmwareVersionInfo;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.NanoHTTPD;

public class FirmwareVersionServer extends NanoHTTPD {

    /** One firmware the server offers. */
    public static class Firmware {
        public final int firmwareType;
        public final String version;
        public final String fileUrl;
        public final String md5;
        public final int otaType;

        public Firmware(int firmwareType, String version, String fileUrl, String md5, int otaType) {
            this.firmwareType = firmwareType;
            this.version = version;
            this.fileUrl = fileUrl;
            this.md5 = md5;
            this.otaType = otaType;
        }
    }

    public final List<Firmware> firmwares = new CopyOnWriteArrayList<>();

    public FirmwareVersionServer() {
        super("127.0.0.1", 0);
    }

    /** Starts the server and returns the URL the checker is to ask. */
    public String startServer() throws IOException {
        start(5000, true);
        return "http://127.0.0.1:" + getListeningPort() + "/firmware/check";
    }

    @Override
    public Response serve(IHTTPSession session) {
        Map<String, String> params = session.getParms();
        String fw1 = params.get("fw1_ver");
        String fw2 = params.get("fw2_ver");
        if (params.get("mac") == null || fw1 == null || fw2 == null) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "mac, fw1_ver and fw2_ver are required");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("has_upgrade", false);
        for (Firmware firmware : firmwares) {
            String current = firmware.firmwareType == CRPNewFirmwareVersionInfo.FIRMWARE_TYPE_JIELI ? fw1 : fw2;
            if (compareVersions(firmware.version, current) > 0) {
                answer.addProperty("has_upgrade", true);
                answer.addProperty("new_version", firmware.version);
                answer.addProperty("file_url", firmware.fileUrl);
                answer.addProperty("md5", firmware.md5);
                answer.addProperty("ota_type", firmware.otaType);
                answer.addProperty("firmware_type", firmware.firmwareType);
                break;
            }
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json", answer.toString());
    }

    static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("[^0-9]+", " ").trim().split(" ");
        String[] y = b.replaceAll("[^0-9]+", " ").trim().split(" ");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }
}
