/*
 * Stand-in for the pay-certification SDK's HTTP reply (http.HttpResponse).
 */
package http;

public class HttpResponse {
    public final String body;

    public HttpResponse(String body) {
        this.body = body;
    }
}
