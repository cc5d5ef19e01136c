/*
 * Starts a log download by reading the log list path. If the path is empty it reports code 5
 * without calling onStart; otherwise it calls onStart and requests the list with a
 * ManifestCallback.
 */
package com.dravelio.download;

import android.text.TextUtils;

import com.dravelio.download2.HttpHelper;
import com.dravelio.glasses.conn.callback.CRPFileDownloadCallback;
import com.dravelio.glasses.util.BleLog;
import com.dravelio.wifi.WifiInfoProvider;

public class ResourceDownloader {
    /**
     * ManifestCallback and ManifestDownloadListener read this through owner when their events
     * fire, so it must be set before the request is issued.
     */
    public CRPFileDownloadCallback callback;

    public void download(CRPFileDownloadCallback callback) {
        this.callback = callback;

        String logListPath = WifiInfoProvider.getInstance().getLogListPath();
        if (TextUtils.isEmpty(logListPath)) {
            this.callback.onFail(5);
            return;
        }

        this.callback.onStart();

        BleLog.d("HTTP 请求地址: " + logListPath);
        HttpHelper.get(logListPath, new ManifestCallback(this));
    }
}
