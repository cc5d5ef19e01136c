/*
 * Handles the response to the log list request. The body is read line by line as file names, and
 * each name is mapped to a target in a fresh timestamped directory under the download root and to
 * a URL from WifiInfoProvider. The whole batch is then handed to HttpHelper.downloadAll with a
 * ManifestDownloadListener. Every failure ends with a numeric code on the owner's callback: 2 for
 * a transport error, 3 for an unsuccessful response, and 4 for a read error or an invalid name.
 */
package com.dravelio.download;

import com.dravelio.download2.HttpHelper;
import com.dravelio.download2.NamedFile;
import com.dravelio.glasses.util.BleLog;
import com.dravelio.storage.StoragePaths;
import com.dravelio.wifi.WifiInfoProvider;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSource;

final class ManifestCallback implements Callback {
    public final ResourceDownloader owner;

    public ManifestCallback(ResourceDownloader owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        BleLog.e("HTTP 请求发生异常: " + e.getMessage());
        e.printStackTrace();
        owner.callback.onFail(2);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (!response.isSuccessful()) {
            BleLog.d("HTTP 请求失败，响应码: " + response.code());
            response.close();
            owner.callback.onFail(3);
            return;
        }

        List<String> fileNames = new ArrayList<>();
        try (BufferedSource in = response.body().source()) {
            String line;
            while ((line = in.readUtf8Line()) != null) {
                fileNames.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            owner.callback.onFail(4);
            return;
        }

        BleLog.d("HTTP 请求成功，响应数据: " + fileNames);
        // An empty listing reports success directly, without creating a directory or calling
        // onAllFilesDownloaded.
        if (fileNames.isEmpty()) {
            owner.callback.onSuccess();
            return;
        }

        // The millisecond suffix gives each run its own directory.
        String fileDir = StoragePaths.getDownloadRoot() + "_" + System.currentTimeMillis();
        File dir = new File(fileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        List<NamedFile> namedFiles = new ArrayList<>();
        for (String name : fileNames) {
            File target = new File(fileDir, name);
            // A name that is empty, or that climbs out with .., resolves to the directory itself
            // or outside it and aborts the whole batch before any download starts.
            if (!isWithin(dir, target)) {
                BleLog.e("文件名无效: " + name);
                owner.callback.onFail(4);
                return;
            }
            String url = WifiInfoProvider.getInstance().getLogPath(name);
            namedFiles.add(new NamedFile(url, target));
        }
        int fileCount = namedFiles.size();
        BleLog.d("文件下载数量: " + namedFiles.size());

        // The listener fills this list as files finish and passes it to onAllFilesDownloaded
        // together with the directory path.
        List<String> downloadedPaths = new ArrayList<>();
        HttpHelper.downloadAll(namedFiles, new ManifestDownloadListener(owner, fileCount, downloadedPaths, fileDir));
    }

    private static boolean isWithin(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
