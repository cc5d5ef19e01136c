/*
 * Asks the firmware-version server whether a newer firmware exists for the device's two firmware
 * versions (GET <server URL>?mac=..&fw1_ver=..&fw2_ver=.., a JSON answer) and answers the callback
 * on the main thread: onLatestVersion when the server has none, onNewVersion with the server's
 * firmware otherwise. The server's URL is a setting: setServerUrl, or the system property
 * dravelio.firmware.url. With no URL, an empty request, or a failed request the check is only
 * logged, because the callback has no failure answer.
 */
package com.dravelio.firmware;

import android.os.Handler;
import android.os.Looper;

import com.dravelio.glasses.conn.bean.CRPFirmwareRequestInfo;
import com.dravelio.glasses.conn.bean.CRPNewFirmwareVersionInfo;
import com.dravelio.glasses.conn.callback.CRPNewFirmwareVersionCallback;
import com.dravelio.glasses.util.BleLog;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FirmwareVersionChecker {
    private static volatile String serverUrl = System.getProperty("dravelio.firmware.url");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public void check(CRPFirmwareRequestInfo info, CRPNewFirmwareVersionCallback callback) {
        if (info == null || info.isEmpty() || callback == null) {
            BleLog.i("firmware check: request info or callback missing");
            return;
        }
        HttpUrl base = serverUrl == null ? null : HttpUrl.parse(serverUrl);
        if (base == null) {
            BleLog.i("firmware check: no firmware server URL set");
            return;
        }
        HttpUrl url = base.newBuilder()
                .addQueryParameter("mac", info.getMac())
                .addQueryParameter("fw1_ver", info.getFw1_ver())
                .addQueryParameter("fw2_ver", info.getFw2_ver())
                .build();
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BleLog.i("firmware check failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Answer answer;
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        BleLog.i("firmware check failed: HTTP " + r.code());
                        return;
                    }
                    answer = new Gson().fromJson(r.body().string(), Answer.class);
                } catch (JsonParseException e) {
                    answer = null;
                }
                if (answer == null) {
                    BleLog.i("firmware check failed: unreadable answer");
                    return;
                }
                final Answer result = answer;
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!result.has_upgrade) {
                        callback.onLatestVersion();
                    } else {
                        callback.onNewVersion(new CRPNewFirmwareVersionInfo(result.new_version, result.file_url,
                                result.md5, result.ota_type, result.firmware_type, true));
                    }
                });
            }
        });
    }

    /** The server's JSON answer. */
    static class Answer {
        boolean has_upgrade;
        String new_version;
        String file_url;
        String md5;
        int ota_type;
        int firmware_type;
    }
}
