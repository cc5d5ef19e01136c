/*
 * Sends the two activation-code requests to the licensing server and turns each HTTP reply into a
 * callback. buildUrl joins the base URL held by ApiCredentials with a fixed prefix and the
 * endpoint. Both public calls add the stored token as the Authorization header and post
 * asynchronously through HttpHelper. Their replies then take the same path: a failed transport
 * call, or a reply that is not successful, goes to onError. Otherwise the body is parsed, and only
 * a status of 0 with non-null data reaches onSuccess. Credentials should be set first, or the URL
 * and header fall back to empty strings.
 */
package com.dravelio.license;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.dravelio.download2.HttpHelper;
import com.dravelio.glasses.util.BleLog;
import com.dravelio.app.AppContext;
import com.dravelio.util.JsonUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import format.LogFormatter;

/**
 * 激活码 API
 * <p>
 * 1. getActivationCode: /api/v3/activation-code/api/tool-other/get-activation-code
 * 2. bindActivationCode: /api/v3/activation-code/api/tool-other/bind-activation-code
 */
public class ActivationCodeApi {

    private static final String TAG = "ActivationCodeApi";

    /**
     * 获取激活码回调接口
     */
    public interface ActivationCodeCallback {
        /**
         * 请求成功
         *
         * @param data 返回的数据
         */
        void onSuccess(ActivationResponse.ActivationData data);

        /**
         * 请求失败
         *
         * @param error 错误信息
         */
        void onError(String error);
    }

    /**
     * 从服务器错误响应中提取 message 字段
     */
    public static String parseErrorMessage(int code, String body) {
        // Builds the text handed to onError for a non-success reply. For code 500 and body
        // {"message":"bad serial"} it returns "server error: 500, message: bad serial". Some
        // bodies fall back to LogFormatter.formatError instead: one that is not JSON, lacks
        // message, or has a null or empty message, or whose message cannot be read as a string.
        // Any exception along the way is logged first.
        String message = null;
        try {
            JsonObject json = JsonUtils.fromJson(body, JsonObject.class);
            if (json != null && json.has("message") && !json.get("message").isJsonNull()) {
                message = json.get("message").getAsString();
            }
        } catch (Exception e) {
            BleLog.e(TAG, "extractMessage: parse error: " + e.getMessage());
        }
        if (message != null && !message.isEmpty()) {
            return "server error: " + code + ", message: " + message;
        }
        return LogFormatter.formatError(code, "server error: ");
    }


    /**
     * 解析响应
     */
    private static ActivationResponse parseResponse(String json) {
        // Returns the response only when JsonUtils yields an object whose status is 0. A null
        // result, any other status, or a thrown parse error all become null, so callers cannot
        // tell a rejected request from a malformed body.
        try {
            ActivationResponse response = JsonUtils.fromJson(json, ActivationResponse.class);
            if (response == null) {
                BleLog.e(TAG, "parseResponse: response is null");
                return null;
            }
            if (response.getStatus() != 0) {
                BleLog.e(TAG, "parseResponse: status is not 0, status=" + response.getStatus());
                return null;
            }
            return response;
        } catch (Exception e) {
            BleLog.e(TAG, "parseResponse: parse error: " + e.getMessage());
            return null;
        }
    }

    /**
     * 构建完整 URL
     */
    public static String buildUrl(String endpoint) {
        // The endpoint is appended after a fixed "api/v3/activation-code" with no separator check,
        // so it must start with "/" and the base URL must end with one; setCredentials adds that
        // trailing slash. With base B ending in "/", "/api/tool-other/get-activation-code" yields
        // B + "api/v3/activation-code/api/tool-other/get-activation-code". A null base leaves only
        // the relative path.
        StringBuilder url = new StringBuilder();
        ApiCredentials apiCredentials = ApiCredentials.getInstance();
        url.append(apiCredentials.baseUrl != null ? apiCredentials.baseUrl : "");
        url.append("api/v3/activation-code").append(endpoint);
        return url.toString();
    }

    /**
     * 获取激活码
     */
    public static void getActivationCode(String deviceSerial, String version, String gitHash, ActivationCodeCallback callback) {
        Map<String, String> headers = new HashMap<>();
        ApiCredentials apiCredentials = ApiCredentials.getInstance();
        // A null token is sent as an empty value, so the Authorization header is always present.
        headers.put(ApiCredentials.AUTHORIZATION_HEADER, apiCredentials.token != null ? apiCredentials.token : "");
        String url = buildUrl("/api/tool-other/get-activation-code");
        Map<String, String> params = new HashMap<>();
        // device_serial is always put, even when empty or null, while version and git_hash are
        // only sent when non-empty.
        params.put("device_serial", deviceSerial);
        if (!TextUtils.isEmpty(version)) {
            params.put("version", version);
        }

        if (!TextUtils.isEmpty(gitHash)) {
            params.put("git_hash", gitHash);
        }
        // Sent as a form post; the reply arrives later through the Callback instance, and a null
        // callback means results are only logged.
        HttpHelper.postFormWithHeaders(url, params, headers, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BleLog.e(TAG, "getActivationCode: network request failed: " + e.getMessage());
                if (callback != null) {
                    // The exception message is passed on as is and may be null.
                    callback.onError(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                // A missing body becomes an empty string so both the error path and the parse path
                // still run.
                String body = responseBody != null ? responseBody.string() : "";
                int code = response.code();

                BleLog.d(TAG, "getActivationCode: response code=" + code);

                // Non-success replies skip parseResponse; the body is only searched for a message
                // field.
                if (!response.isSuccessful()) {
                    BleLog.e(TAG, "getActivationCode: server error: " + body);
                    if (callback != null) {
                        callback.onError(parseErrorMessage(code, body));
                    }
                    return;
                }

                ActivationResponse result = parseResponse(body);
                if (callback != null) {
                    // Status 0 with absent data is reported exactly like an unparsable body.
                    if (result != null && result.getData() != null) {
                        callback.onSuccess(result.getData());
                    } else {
                        callback.onError("parse response failed");
                    }
                }
            }
        });
    }

    /**
     * 绑定激活码回调接口
     */
    public interface BindCodeCallback {
        /**
         * 绑定成功
         *
         * @param data 返回的数据
         */
        void onSuccess(BindResponse.BindData data);

        /**
         * 绑定失败
         *
         * @param error 错误信息
         */
        void onError(String error);
    }

    /**
     * 解析绑定响应
     */
    private static BindResponse parseBindResponse(String json) {
        try {
            BindResponse response = JsonUtils.fromJson(json, BindResponse.class);
            if (response == null) {
                BleLog.e(TAG, "parseBindResponse: response is null");
                return null;
            }
            if (response.getStatus() != 0) {
                BleLog.e(TAG, "parseBindResponse: status is not 0, status=" + response.getStatus());
                return null;
            }
            return response;
        } catch (Exception e) {
            BleLog.e(TAG, "parseBindResponse: parse error: " + e.getMessage());
            return null;
        }
    }

    /**
     * 绑定激活码
     */
    public static void bindActivationCode(String deviceSerial, String activationCode, String deviceLicense, BindCodeCallback callback) {
        Map<String, String> headers = new HashMap<>();
        ApiCredentials apiCredentials = ApiCredentials.getInstance();
        // Unlike getActivationCode, the fields go into the URL query, and the JSON body carries
        // only the license via DeviceLicenseBody, so the license appears in both places.
        headers.put(ApiCredentials.AUTHORIZATION_HEADER, apiCredentials.token != null ? apiCredentials.token : "");

        String url = buildUrl("/api/tool-other/bind-activation-code");
        Map<String, String> params = new HashMap<>();
        params.put("device_serial", deviceSerial);
        params.put("activation_code", activationCode);
        // mac, broadcast, version and git hash are read from AppContext at call time, not taken as
        // parameters. LicenseManager.resetToState clears the git hash and broadcast, so after a
        // reset they stay empty until set again and are then left out of the query.
        params.put("mac", AppContext.getMac());
        params.put("broadcast", AppContext.getBroadcast());
        params.put("device_license", deviceLicense);
        if (!TextUtils.isEmpty(AppContext.getVersion())) {
            params.put("version", AppContext.getVersion());
        }

        if (!TextUtils.isEmpty(AppContext.getGitHash())) {
            params.put("git_hash", AppContext.getGitHash());
        }

        DeviceLicenseBody deviceLicenseBody = new DeviceLicenseBody();
        deviceLicenseBody.setDeviceLicense(deviceLicense);
        String json = JsonUtils.toJson(deviceLicenseBody);

        // 将非空参数编码后追加到 URL 查询串
        HttpUrl httpUrl = null;
        // If parsing the full URL throws IllegalArgumentException, httpUrl stays null.
        try {
            httpUrl = HttpUrl.get(url);
        } catch (IllegalArgumentException e) {
            // URL 无法解析时不追加查询参数
        }
        String requestUrl;
        if (httpUrl == null) {
            // Fallback: the same URL with no query parameters, so the server then receives only
            // the JSON body.
            requestUrl = buildUrl("/api/tool-other/bind-activation-code");
        } else {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            // Entries are visited in HashMap order, which is unspecified, so the query order can
            // differ between calls. Entries with empty or null values are skipped.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!TextUtils.isEmpty(entry.getValue())) {
                    String name = entry.getKey();
                    String value = entry.getValue();
                    // Each name and its value are encoded and added as one query pair, in order.
                    urlBuilder.addQueryParameter(name, value);
                }
            }
            // This finished URL string, with the added pairs, is the one that gets posted.
            requestUrl = urlBuilder.build().toString();
        }
        // Posted as JSON with the same Authorization header; reply handling mirrors
        // getActivationCode but uses parseBindResponse.
        HttpHelper.postJsonAsync(requestUrl, json, headers, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BleLog.e(TAG, "bindActivationCode: network request failed: " + e.getMessage());
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String body = responseBody != null ? responseBody.string() : "";
                int code = response.code();

                BleLog.d(TAG, "bindActivationCode: response code=" + code);

                if (!response.isSuccessful()) {
                    BleLog.e(TAG, "bindActivationCode: server error: " + body);
                    if (callback != null) {
                        callback.onError(parseErrorMessage(code, body));
                    }
                    return;
                }

                BindResponse result = parseBindResponse(body);
                if (callback != null) {
                    if (result != null && result.getData() != null) {
                        callback.onSuccess(result.getData());
                    } else {
                        callback.onError("parse response failed");
                    }
                }
            }
        });
    }

}
