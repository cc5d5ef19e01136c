/*
 * Process-wide holder of the base URL and bearer token used by ActivationCodeApi. setCredentials
 * normalizes both once, so requests can append paths and send the header unchanged.
 */
package com.dravelio.license;

import android.text.TextUtils;

/**
 * 激活码 API 凭证管理
 * <p>
 * 保存标准化的 baseUrl 和规范化后的 token，避免每个 API 方法重复处理。
 */
public final class ApiCredentials {

    /**
     * 请求头中的 Authorization 字段名
     */
    public static final String AUTHORIZATION_HEADER = "Authorization";

    /**
     * The instance is created on the first call to getInstance, through the holder class.
     */
    public static class ApiCredentialsHolder {
        public static final ApiCredentials INSTANCE = new ApiCredentials();
    }

    public static ApiCredentials getInstance() {
        return ApiCredentialsHolder.INSTANCE;
    }

    public volatile String baseUrl;
    public volatile String token;

    /**
     * Example: base "B" becomes "B/" and token "abc" becomes "Bearer abc". Empty or null values
     * are stored unchanged, and hasCredentials then returns false.
     */
    public void setCredentials(String baseUrl, String token) {
        if (!TextUtils.isEmpty(baseUrl) && !baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        this.baseUrl = baseUrl;
        if (!TextUtils.isEmpty(token) && !token.startsWith("Bearer ")) {
            token = "Bearer " + token;
        }
        this.token = token;
    }

    public boolean hasCredentials() {
        return !TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(token);
    }

    public void clear() {
        baseUrl = null;
        token = null;
    }
}
