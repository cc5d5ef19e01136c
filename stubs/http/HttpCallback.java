/*
 * Stand-in for the pay-certification SDK's HTTP callback (http.HttpCallback): onStart, then
 * onResponse or onError (or onCancel), then onEnd. Nothing in the callers says what the int its
 * subclasses pass means, so it is not kept.
 */
package http;

public abstract class HttpCallback {
    public HttpCallback(int kind) {
    }

    public abstract void onStart();

    public abstract void onResponse(HttpResponse response);

    public abstract void onCancel();

    public abstract void onEnd();

    public abstract void onError(Exception e);
}
