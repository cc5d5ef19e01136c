/*
 * Downloads one firmware file over HTTP on whatever thread runs it, then answers a Flutter method
 * call from the main looper. run acts only when kind is 0. In that case it opens the URL and
 * copies the response body into the app's files folder, naming the file after the URL's last path
 * segment. It then posts a ReplyRunnable with the result, a text and a code: 1 with the saved
 * file's absolute path, 0 with the HTTP status text, 2 with the exception message.
 */
package com.dravelio.dravelio_glasses_ble_plugin.method;

import android.os.Handler;
import android.os.Looper;

import com.dravelio.dravelio_glasses_ble_plugin.common.MyLog;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FirmwareDownloadTask implements Runnable {

    public final GlassesMethodHandler handler;
    public final String url;
    public final MethodChannel.Result result;
    /**
     * Selects the work run does; 0 is the only value run handles.
     */
    public final int kind;

    public FirmwareDownloadTask(GlassesMethodHandler handler, String url, MethodChannel.Result result, int kind) {
        this.handler = handler;
        this.url = url;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            try {
                URL downloadUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) downloadUrl.openConnection();
                connection.connect();
                int responseCode = connection.getResponseCode();
                // Only HTTP 200 leads to a download; any other status, even another 2xx such as
                // 206, goes to the error reply.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    File downloadDir = handler.context.getFilesDir();
                    // The name is everything after the last '/', so a URL ending
                    // /fw/glasses_v2.bin saves as glasses_v2.bin. A file already there with that
                    // name is truncated and overwritten by FileOutputStream.
                    String fileName = url.substring(url.lastIndexOf('/') + 1);
                    File targetFile = new File(downloadDir, fileName);
                    // Both streams are closed even when the copy fails.
                    try (InputStream input = connection.getInputStream();
                            FileOutputStream output = new FileOutputStream(targetFile)) {
                        byte[] buffer = new byte[4096];
                        int count;
                        while ((count = input.read(buffer)) != -1) {
                            output.write(buffer, 0, count);
                        }
                        output.flush();
                    }
                    connection.disconnect();
                    MyLog.d("GlassesMethod", "downloadFirmware complete: " + targetFile.getAbsolutePath());
                    // Replies go through the main looper because a Flutter MethodChannel.Result
                    // has to be answered on the platform thread.
                    new Handler(Looper.getMainLooper()).post(
                            new ReplyRunnable(result, targetFile.getAbsolutePath(), 1));
                } else {
                    connection.disconnect();
                    String errorMessage = "HTTP error: " + responseCode;
                    // Code 0 carries a message such as "HTTP error: 404".
                    new Handler(Looper.getMainLooper()).post(
                            new ReplyRunnable(result, errorMessage, 0));
                }
                return;
            } catch (IOException e) {
                MyLog.e("GlassesMethod", "downloadFirmware failed: " + e.getMessage());
                String exceptionMessage = e.getMessage();
                new Handler(Looper.getMainLooper()).post(
                        new ReplyRunnable(result, exceptionMessage, 2));
                return;
            }
        }
    }
}
