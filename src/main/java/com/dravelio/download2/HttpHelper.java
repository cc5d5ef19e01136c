/*
 * Wraps one shared, statically built client in static helpers that send GET, form POST and JSON
 * POST requests and stream downloads into files. Each helper builds a Request and makes a Call of
 * it on a client. Most helpers enqueue the call with a Callback, while
 * postJsonSync executes it and returns the response. Batch downloads run one entry at a time:
 * downloadAt picks a cache temp file for the entry at an index and passes startDownload a
 * RetryingDownloadListener that carries the list, index, shared int[] and token. A CancelToken,
 * when given, is attached to the request and the call, and every callback checks it first.
 */
package com.dravelio.download2;

import com.dravelio.app.AppContext;
import com.dravelio.common.StorageChecks;
import com.dravelio.glasses.util.BleLog;
import com.dravelio.http.RetryInterceptor;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpHelper {
    /**
     * Built once in the static block and used by every helper that takes no targetClient;
     * getClient returns this same instance.
     */
    public static final OkHttpClient client;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 连接失败时不自动重试
        builder.retryOnConnectionFailure(false);
        // Added to the builder before the client is constructed, so it is part of every call made
        // on client.
        builder.addInterceptor(new RetryInterceptor());

        // 配置超时参数
        // 连接超时 (Connect Timeout)：10 秒
        builder.connectTimeout(10L, TimeUnit.SECONDS);

        // 读取超时 (Read Timeout)：200 秒
        builder.readTimeout(200L, TimeUnit.SECONDS);

        // 写入超时 (Write Timeout)：30 秒
        builder.writeTimeout(30L, TimeUnit.SECONDS);

        // Every setting must be made on the builder before this line, because the client is
        // created from it here.
        client = builder.build();
    }

    /**
     * With no token, the request gets no CancelToken tag and no call is registered for
     * cancellation.
     */
    public static void get(String url, Callback callback) {
        getWithCancel(url, null, callback);
    }

    /**
     * 支持取消的 GET 请求。
     * 传入 {@link CancelToken} 后，调用 {@link CancelToken#cancel()}
     * 可以中止连接/读取等由 okhttp 管理的阻塞操作，
     * 响应回调会收到 onFailure(IOException)，请在回调中判断
     * {@link CancelToken#isCancelled()} 以区分主动取消和网络失败。
     *
     * @param cancelToken 取消令牌；为 null 时行为与 {@link #get(String, Callback)} 一致。
     */
    public static void getWithCancel(String url, CancelToken cancelToken, Callback callback) {
        execute(client, url, cancelToken, callback);
    }

    /**
     * 在指定的 client 上执行一次带取消支持的 GET。
     */
    public static void execute(OkHttpClient targetClient, String url, CancelToken cancelToken, Callback callback) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // The token is attached as the CancelToken tag only when present, so a null token leaves
        // the request as a plain GET.
        if (cancelToken != null) {
            builder.tag(CancelToken.class, cancelToken);
        }
        Request request = builder.build();
        Call call = targetClient.newCall(request);
        // setCall runs after the call exists but before it is enqueued, so a cancel at any later
        // moment reaches this call, and setCall also covers a token that was cancelled earlier.
        if (cancelToken != null) {
            cancelToken.setCall(call);
        }
        // Returns without waiting; the result or failure arrives only through callback.
        call.enqueue(callback);
    }

    public static void getWithHeaders(String url, Map<String, String> headers, Callback callback) {
        // 传入的 map 作为请求头发送
        getWithQuery(url, headers, null, callback);
    }

    public static void getWithQuery(String url, Map<String, String> headers, Map<String, String> params, Callback callback) {
        Request.Builder builder = new Request.Builder();
        String fullUrl = url;
        // The query string is added only when params has entries, so null or empty params keep url
        // unchanged. For example, params {a=1, b=x y} gives url?a=1&b=x%20y, with pairs in the
        // map's iteration order.
        if (params != null && !params.isEmpty()) {
            StringBuilder sb = new StringBuilder(url);
            sb.append("?");
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!first) {
                    sb.append("&");
                }
                sb.append(encodeUrl(entry.getKey())).append("=").append(encodeUrl(entry.getValue()));
                first = false;
            }
            fullUrl = sb.toString();
        }
        builder.url(fullUrl);
        // Null headers add nothing; each entry is added to the request through addHeader.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        Request request = builder.build();
        client.newCall(request).enqueue(callback);
    }

    public static void postForm(String url, Map<String, String> formData, Callback callback) {
        FormBody.Builder form = new FormBody.Builder();
        // Null formData sends an empty form body.
        if (formData != null) {
            for (Map.Entry<String, String> entry : formData.entrySet()) {
                // 按表单编码规则转义名称和值
                form.add(entry.getKey(), entry.getValue());
            }
        }
        // The escaped names and values become the POST body.
        FormBody formBody = form.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.method("POST", formBody);
        Request request = requestBuilder.build();
        client.newCall(request).enqueue(callback);
    }

    public static void postFormWithHeaders(String url, Map<String, String> formData, Map<String, String> headers, Callback callback) {
        FormBody.Builder form = new FormBody.Builder();
        if (formData != null) {
            for (Map.Entry<String, String> entry : formData.entrySet()) {
                // 按表单编码规则转义名称和值
                form.add(entry.getKey(), entry.getValue());
            }
        }
        FormBody formBody = form.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.method("POST", formBody);

        // Headers are added after the body has been set, and null headers add nothing.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        Request request = requestBuilder.build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * The call is already enqueued when it is returned, so the caller can keep it or cancel it but
     * must not enqueue it again.
     */
    public static Call postJsonAsync(String url, String json, Map<String, String> headers, Callback callback) {
        // The JSON string becomes the request body with the media type application/json.
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.method("POST", body);

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        Request request = builder.build();
        Call call = client.newCall(request);

        call.enqueue(callback);
        return call;
    }

    public static Response postJsonSync(String url, String json, Map<String, String> headers) throws IOException {
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.method("POST", body);

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        Request request = builder.build();
        Call call = client.newCall(request);

        // Blocks the calling thread until execute returns the response, and the caller receives it
        // directly.
        return call.execute();
    }

    /**
     * 使用OkHttp依次下载一批文件
     */
    public static void downloadAll(final List<NamedFile> downloadUrls, final CompletionCallback completionCallback) {
        // The token is created here and never handed back, so a batch started this way cannot be
        // cancelled from outside.
        downloadAllCancelable(downloadUrls, completionCallback, new CancelToken());
    }

    /**
     * 使用OkHttp依次下载一批文件，支持取消。
     * 传入的 {@link CancelToken} 被取消后，不再开始剩余的下载。
     */
    public static void downloadAllCancelable(final List<NamedFile> downloadUrls, final CompletionCallback completionCallback, final CancelToken cancelToken) {
        downloadAllWith(client, downloadUrls, completionCallback, cancelToken);
    }

    /**
     * 在指定的 client 上依次串行下载一批文件，由 {@code downloadUrls}
     * 中的顺序决定优先级。
     */
    public static void downloadAllWith(final OkHttpClient targetClient, final List<NamedFile> downloadUrls, final CompletionCallback completionCallback, final CancelToken cancelToken) {
        // A null or empty list completes at once on the calling thread, with no network work.
        if (downloadUrls == null || downloadUrls.isEmpty()) {
            completionCallback.onAllDownloaded();
            return;
        }

        // 开始第一个下载
        downloadAt(targetClient, downloadUrls, 0, new int[]{0}, completionCallback, cancelToken);
    }

    /**
     * A null token counts as not cancelled.
     */
    public static boolean isCancelled(CancelToken cancelToken) {
        return cancelToken != null && cancelToken.isCancelled();
    }

    public static void downloadAt(final OkHttpClient targetClient, final List<NamedFile> downloadTasks, final int downloadedIndex, final int[] retryCounter, final CompletionCallback completionCallback, final CancelToken cancelToken) {
        // 取消后立即停止调度后续下载
        if (isCancelled(cancelToken)) {
            return;
        }
        BleLog.d("Downloaded index: " + downloadedIndex + ", downloadTasks size: " + downloadTasks.size());
        // 如果所有下载都已完成，则调用完成回调
        if (downloadedIndex >= downloadTasks.size()) {
            completionCallback.onAllDownloaded();
            return;
        }

        // The list size is passed to the listener together with the index.
        int size = downloadTasks.size();
        
        // 否则，开始下载下一个任务
        final NamedFile value = downloadTasks.get(downloadedIndex);
        File finalFile = value.file;
        // 使用缓存目录中的临时文件下载，文件名包含目标路径的MD5
        String absolutePath = finalFile.getAbsolutePath();
        String pathHash;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(absolutePath.getBytes(StandardCharsets.UTF_8));

            // 将字节数组转换为十六进制字符串
            char[] hexChars = new char[digest.length * 2];
            final char[] hexArray = "0123456789abcdef".toCharArray();
            // Each byte becomes two lowercase hex digits, high nibble first. Masking with 0xFF
            // turns a negative byte such as -1 into 255, which gives ff instead of a negative
            // array index.
            for (int j = 0; j < digest.length; j++) {
                int v = digest[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
            pathHash = new String(hexChars);
        } catch (NoSuchAlgorithmException e) {
            // MD5算法不可用时，使用简单哈希
            pathHash = Integer.toHexString(absolutePath.hashCode());
        }
        // The download writes to cache_<hash>_<name> in the app cache dir, not to finalFile; value
        // itself goes to the listener.
        File tempFile = new File(AppContext.getContext().getCacheDir(), "cache_" + pathHash + "_" + finalFile.getName());
        // value.name is the URL that is requested.
        startDownload(targetClient, value.name, tempFile, new RetryingDownloadListener(value, tempFile, completionCallback, targetClient, downloadTasks, downloadedIndex, retryCounter, cancelToken, size), cancelToken);
    }

    /**
     * 使用OkHttp下载文件
     */
    public static void downloadFile(String url, File targetFile, DownloadListener listener) {
        // A null token means cancellation is never checked for this download.
        downloadFileCancelable(url, targetFile, listener, null);
    }

    /**
     * 使用OkHttp下载文件，支持取消。
     * 传入 {@link CancelToken} 后，调用 {@link CancelToken#cancel()}
     * 可以中止连接/读取等由 okhttp 管理的耗时操作，
     * 因取消而失败时不会再调用 onFail。
     */
    public static void downloadFileCancelable(String url, File targetFile, DownloadListener listener, CancelToken cancelToken) {
        startDownload(client, url, targetFile, listener, cancelToken);
    }

    public static void startDownload(final OkHttpClient targetClient, final String url, final File targetFile, final DownloadListener listener, final CancelToken cancelToken) {
        BleLog.d("downloadFile: " + url + " to " + targetFile.getPath() + " start");
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        if (cancelToken != null) {
            builder.tag(CancelToken.class, cancelToken);
        }
        Request request = builder.build();
        Call call = targetClient.newCall(request);
        if (cancelToken != null) {
            cancelToken.setCall(call);
        }
        // The listener hears from exactly one of onFail, onDownloaded, or nothing. onFail codes
        // are 2 for an I/O failure, 3 for a non-success response and 6 for low storage.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 主动取消：静默忽略
                if (isCancelled(cancelToken)) {
                    return;
                }
                e.printStackTrace();
                BleLog.e(e.getMessage());
                listener.onFail(2);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // 取消后收到的迟到响应：直接丢弃
                if (isCancelled(cancelToken)) {
                    // The response is closed here because its body is never read on this path.
                    response.close();
                    return;
                }
                if (!response.isSuccessful()) {
                    BleLog.e("response.isSuccessful(): false, code=" + response.code());
                    response.close();
                    listener.onFail(3);
                    return;
                }

                ResponseBody body = response.body();
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    // FileOutputStream creates or truncates targetFile, so any earlier content is
                    // overwritten.
                    inputStream = body.byteStream();
                    outputStream = new FileOutputStream(targetFile);
                    byte[] buffer = new byte[10240];
                    int bytesRead;
                    long total = 0; // 当前下载的字节数
                    long contentLength = body.contentLength(); // 文件总字节数
                    // contentLength from the body is the size the storage check tests before any
                    // bytes are written.
                    if (StorageChecks.isStorageTooLow(AppContext.getContext(), contentLength)) {
                        // 如果存储空间不足，回调失败
                        BleLog.e("downloadFile onFail: storage too low");
                        listener.onFail(6);
                        return;
                    }
                    long startTime = System.currentTimeMillis();
                    long lastUpdateTime = startTime;
                    long lastDownloadedBytes = 0;// 上次更新时的下载字节数
                    int lastProgress = -1; // 上次更新时的下载进度百分比

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                        total += bytesRead;
                        BleLog.d("Downloaded bytes: " + total + ", totalBytes: " + contentLength);
                        // Progress is an integer percent, for example 5120 of 10240 bytes gives
                        // 50. onProgress fires only when the percent rises, so there are at most
                        // 101 calls however many chunks arrive.
                        int progress = (int) (total * 100 / contentLength);
                        if (lastProgress < progress) {
                            long currentTime = System.currentTimeMillis();
                            // 计算下载速度 (bytes/second)
                            long timeDiff = currentTime - lastUpdateTime;
                            long bytesDownloaded = total - lastDownloadedBytes;
                            // Speed covers only the span since the last reported step. For
                            // example, 20480 bytes over 500 ms gives 40960 bytes/s, and the max
                            // with 1 avoids dividing by zero when both reads fall in the same
                            // millisecond.
                            int downloadSpeed = (int) (bytesDownloaded * 1000 / Math.max(timeDiff, 1)); // 避免除以0

                            BleLog.d("Download speed: " + downloadSpeed + " bytes/s");
                            listener.onProgress(progress, downloadSpeed);

                            // 更新上次统计的时间和字节数
                            lastUpdateTime = currentTime;
                            lastDownloadedBytes = total;
                            lastProgress = progress;
                        }

                    }
                    // Reached only after read returns -1, meaning the whole stream was copied.
                    listener.onDownloaded(targetFile);
                } catch (IOException e) {
                    // 取消导致的 IO 异常：不再回报 onFail
                    if (!isCancelled(cancelToken)) {
                        e.printStackTrace();
                        BleLog.e(e.getMessage());
                        listener.onFail(2);
                    }
                } finally {
                    // Each stream is closed in its own try, so a failing close of one still lets
                    // the other close; close errors are only printed.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    public static OkHttpClient getClient() {
        return client;
    }

    /**
     * URL编码工具方法
     */
    public static String encodeUrl(String value) {
        // 简单的URL编码
        StringBuilder encoded = new StringBuilder();
        // Keeps letters, digits and - _ . ~, and turns every other char into % plus its char code
        // in at least two uppercase hex digits, for example space to %20 and & to %26.
        // Character.isLetterOrDigit also passes non-ASCII letters through, and a null value throws
        // NullPointerException.
        for (char c : value.toCharArray()) {
            if (Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '.' || c == '~') {
                encoded.append(c);
            } else {
                encoded.append('%');
                String hex = String.format("%02X", (int) c);
                encoded.append(hex);
            }
        }
        return encoded.toString();
    }

}
