/*
 * Handles the media config listing for one download session. The names are read line by line and
 * turned into an ArScreenshotPlan that targets the media directory and the AR package directory.
 * Old package files are then removed, and one download task per plan item is started on the
 * session's own HTTP client with a MediaDownloadListener. Each exit path either reports a code and
 * clears the session or, for an empty listing, clears it and reports success. Responses for a
 * session that is no longer active are closed and ignored.
 */
package com.dravelio.download;

import com.dravelio.cache.InvalidResourceException;
import com.dravelio.download2.HttpHelper;
import com.dravelio.download2.NamedFile;
import com.dravelio.glasses.util.BleLog;
import com.dravelio.storage.StoragePaths;
import com.dravelio.wifi.WifiInfoProvider;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okio.BufferedSource;

final class ConfigCallback implements Callback {
    public final MediaFileDownloader owner;
    public final MediaFileDownloader.DownloadSession session;

    public ConfigCallback(MediaFileDownloader owner, MediaFileDownloader.DownloadSession session) {
        this.owner = owner;
        this.session = session;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (!owner.isActive(session)) {
            return;
        }
        BleLog.e("MediaFileDownloader request config failed, session=" + MediaFileDownloader.sessionId(session)
                + ", error=" + e.getMessage());
        if (owner.isActive(session)) {
            try {
                // clearSession sits in finally so the session is released even if onFail throws.
                session.callback.onFail(2);
            } finally {
                owner.clearSession(session);
            }
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (!owner.isActive(session)) {
            // The response is closed here because its body is never read on this path.
            response.close();
            return;
        }
        // An unsuccessful response reports code 3; read errors and plan errors below report 4.
        if (!response.isSuccessful()) {
            BleLog.d("MediaFileDownloader request config response failed, session=" + MediaFileDownloader.sessionId(session)
                    + ", code=" + response.code());
            response.close();
            try {
                session.callback.onFail(3);
            } finally {
                owner.clearSession(session);
            }
            return;
        }

        ArrayList<String> fileNames = new ArrayList<>();
        try (BufferedSource in = response.body().source()) {
            String line;
            while ((line = in.readUtf8Line()) != null) {
                fileNames.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (owner.isActive(session)) {
                try {
                    session.callback.onFail(4);
                } finally {
                    owner.clearSession(session);
                }
            }
            return;
        }

        BleLog.d("MediaFileDownloader config loaded, session=" + MediaFileDownloader.sessionId(session)
                + ", fileCount=" + fileNames.size());

        if (fileNames.isEmpty()) {
            BleLog.d("MediaFileDownloader no files to download, dispatch success, session="
                    + MediaFileDownloader.sessionId(session));
            // The session is cleared before onSuccess, so the callback already sees it as
            // finished.
            owner.clearSession(session);
            session.callback.onSuccess();
            return;
        }

        String mediaDirPath = StoragePaths.getMediaDir();
        File mediaDir = new File(mediaDirPath);
        if (!mediaDir.exists()) {
            mediaDir.mkdirs();
        }
        File packageDir = new File(StoragePaths.getArPackageDir());

        ArScreenshotPlan arScreenshotPlan;
        try {
            // Plain names resolve inside mediaDir and package files inside packageDir. An escaping
            // name, an unsupported package resource or an incomplete package fails the whole
            // session with code 4.
            arScreenshotPlan = ArScreenshotPlan.build(
                    fileNames,
                    mediaDir,
                    packageDir);
        } catch (InvalidResourceException e) {
            BleLog.e("MediaFileDownloader AR screenshot package invalid, session="
                    + MediaFileDownloader.sessionId(session) + ", error=" + e.getMessage());
            try {
                session.callback.onFail(4);
            } finally {
                owner.clearSession(session);
            }
            return;
        }

        boolean hasArScreenshot = !arScreenshotPlan.packages.isEmpty();
        List<ArScreenshotPlan.SourceItem> sourceItems = Collections.unmodifiableList(arScreenshotPlan.items);
        if (hasArScreenshot) {
            // 先删除旧的包内文件，失败则放弃本次下载
            for (ArScreenshotPlan.SourceItem source : sourceItems) {
                // Only package files are deleted; plain media files in mediaDir are left as they
                // are.
                if (source.group == null) {
                    continue;
                }
                File oldFile = source.file;
                if (oldFile.exists() && !oldFile.delete()) {
                    BleLog.e("MediaFileDownloader delete old AR screenshot source failed: "
                            + oldFile.getAbsolutePath());
                    try {
                        session.callback.onFail(4);
                    } finally {
                        owner.clearSession(session);
                    }
                    return;
                }
            }
        }

        List<NamedFile> namedFiles = new ArrayList<>();
        // Keyed by absolute target path with a list of items, because a package listed both as a
        // directory and by one of its files yields two tasks for the same file. The listener
        // removes them in order as each copy finishes.
        HashMap<String, List<ArScreenshotPlan.SourceItem>> pathToItems = new HashMap<>();
        for (ArScreenshotPlan.SourceItem source : sourceItems) {
            String url = WifiInfoProvider.getInstance().buildUrl(source.name);
            NamedFile nf = new NamedFile(url, source.file);
            namedFiles.add(nf);
            String filePath = source.file.getAbsolutePath();
            List<ArScreenshotPlan.SourceItem> sources = pathToItems.get(filePath);
            if (sources == null) {
                sources = new ArrayList<>();
                pathToItems.put(filePath, sources);
            }
            sources.add(source);
        }
        // The total counts listed names, not tasks: one package directory plus one plain file
        // gives totalCount 2 and taskCount 3.
        int totalCount = arScreenshotPlan.refs.size();
        BleLog.d("MediaFileDownloader download plan ready, session=" + MediaFileDownloader.sessionId(session)
                + ", totalCount=" + totalCount + ", taskCount=" + namedFiles.size()
                + ", hasArScreenshot=" + hasArScreenshot + ", mediaDir=" + mediaDirPath);

        // Re-checked under the lock because the session may have been replaced while the plan was
        // built; no callback is sent in that case.
        synchronized (session) {
            if (!owner.isCurrent(session)) {
                return;
            }
            session.mediaDir = mediaDirPath;
        }
        OkHttpClient httpClient;
        synchronized (session) {
            httpClient = session.httpClient;
        }
        // Without a client, or once the session is inactive, the method returns without reporting
        // anything.
        if (httpClient == null || !owner.isActive(session)) {
            return;
        }
        // sourceItems is passed in task order, matching namedFiles, so the listener can map a
        // count of finished tasks to an item.
        HttpHelper.downloadAllWith(httpClient, namedFiles,
                new MediaDownloadListener(owner, session, totalCount, pathToItems, hasArScreenshot, sourceItems),
                session.token);
    }
}
