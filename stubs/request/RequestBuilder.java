/*
 * Stand-in for the pay-certification SDK's request (request.RequestBuilder): sends its JSON body
 * with okhttp and reports to an HttpCallback. A reply other than 2xx is an error.
 */
package request;

import java.io.IOException;

import body.JsonBody;
import http.HttpCallback;
import http.HttpResponse;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RequestBuilder {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    public final String method;
    public final String url;
    public JsonBody body;

    public RequestBuilder(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public void execute(HttpCallback callback) {
        RequestBody requestBody = RequestBody.create(body == null ? "" : body.json, JSON);
        Request request = new Request.Builder().url(url).method(method, requestBody).build();
        callback.onStart();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) {
                    callback.onCancel();
                } else {
                    callback.onError(e);
                }
                callback.onEnd();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody responseBody = response.body()) {
                    String text = responseBody != null ? responseBody.string() : "";
                    if (response.isSuccessful()) {
                        callback.onResponse(new HttpResponse(text));
                    } else {
                        callback.onError(new IOException("HTTP " + response.code() + ": " + text));
                    }
                } catch (IOException e) {
                    callback.onError(e);
                }
                callback.onEnd();
            }
        });
    }
}
