/*
 * Stand-in for the pay-certification SDK's request factory (http.HttpRequests), over okhttp.
 */
package http;

import request.RequestBuilder;

public class HttpRequests {
    public static RequestBuilder post(String url) {
        return new RequestBuilder("POST", url);
    }
}
