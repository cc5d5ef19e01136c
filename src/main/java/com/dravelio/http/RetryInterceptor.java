/*
 * Retries failed HTTP attempts for requests whose method passes isIdempotent (GET, HEAD, PUT,
 * DELETE), and gives every other method exactly one attempt. An attempt is retried when it throws
 * IOException or when the response's status code is 500, 502, 503 or 504, with up to four attempts
 * in all and a wait of 1, 2, 4 or 8 seconds from sleepBackoff after each failure. A CancelToken
 * carried on the request is checked before each attempt and during each wait, and cancellation
 * always comes out as IOException("Canceled"). Every throwable reaches the caller unchanged
 * through sneakyThrow.
 */
package com.dravelio.http;

import com.dravelio.download2.CancelToken;
import com.dravelio.glasses.util.BleLog;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * HTTP 重试拦截器
 * 对于非幂等请求（GET/HEAD/PUT/DELETE 以外）不自动重试（可能导致重复创建/修改）
 * 对 GET/HEAD/PUT/DELETE 请求在 IO 异常或 5xx 响应时按指数退避做有限重试
 */
public class RetryInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain realChain) {
        try {
            Request request = realChain.request();
            // The token is the request's tag under CancelToken.class, null when none was set, so
            // every cancel check below also allows a null token.
            CancelToken cancelToken = request.tag(CancelToken.class);
            if (!isIdempotent(request.method())) {
                BleLog.d("非幂等请求, 不重试: " + request.method() + " " + request.url());
                // This path makes no cancel check and adds no wait.
                return realChain.proceed(request);
            }

            // i runs from 0 to 3, which gives at most four attempts, and i also sets the backoff
            // exponent.
            for (int i = 0; i <= 3; i++) {
                if (cancelToken != null && cancelToken.isCancelled()) {
                    throw new IOException("Canceled");
                }
                BleLog.d("HTTP 层请求重试次数: " + i);
                try {
                    Response response = realChain.proceed(request);
                    BleLog.d("HTTP 层响应状态码: " + response.code());
                    // 服务端 5xx 错误也重试
                    if (response.code() == 500 || response.code() == 502 ||
                        response.code() == 503 || response.code() == 504) {
                        // The 5xx response is closed before waiting, because it is discarded and
                        // never returned.
                        response.close();
                        // A false result means the wait was interrupted or cancelled, so no
                        // further attempt is made.
                        if (!sleepBackoff(i, cancelToken)) {
                            throw new IOException("Canceled");
                        }
                    } else {
                        return response;
                    }
                } catch (IOException e) {
                    BleLog.d("HTTP 层请求异常: " + e.getMessage());
                    // A failure that comes from cancelling is reported as Canceled and is not
                    // retried.
                    if (cancelToken != null && cancelToken.isCancelled()) {
                        throw new IOException("Canceled");
                    }
                    // On the last attempt the real IOException is rethrown, with no wait after it.
                    if (i == 3) {
                        throw e;
                    }
                    if (!sleepBackoff(i, cancelToken)) {
                        throw new IOException("Canceled");
                    }
                }
            }
            // This is reached only when all four attempts ended in one of the listed 5xx codes.
            throw new IOException("HTTP 请求重试次数超过最大次数");
        } catch (Throwable t) {
            // sneakyThrow always throws, so the throw of its return value never runs; it is there
            // only to satisfy the compiler.
            throw sneakyThrow(t);
        }
    }

    public static boolean sleepBackoff(int retryCount, CancelToken cancelToken) {
        // The wait doubles with each retry: retryCount 0, 1, 2 and 3 give 1000, 2000, 4000 and
        // 8000 ms.
        long sleepMs = (long) (Math.pow(2, retryCount) * 1000);
        if (cancelToken != null) {
            // With a token, the result of waitFor is returned as is.
            return cancelToken.waitFor(sleepMs);
        }
        try {
            Thread.sleep(sleepMs);
            return true;
        } catch (InterruptedException e) {
            // The interrupt flag is set again for callers, and returning false makes intercept
            // throw Canceled.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private static boolean isIdempotent(String method) {
        // The match is case-sensitive, so "get" counts as non-idempotent, and a null method would
        // throw NullPointerException.
        return method.equals("GET") || method.equals("HEAD")
                || method.equals("PUT") || method.equals("DELETE");
    }

    // 接口方法未声明受检异常，原样抛出 IOException
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
