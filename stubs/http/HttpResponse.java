/*
 * Stand-in for the pay-certification SDK's HTTP reply (http.HttpResponse).
 */
package http;

public class HttpResponse {
    public final int code;
    public final String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
