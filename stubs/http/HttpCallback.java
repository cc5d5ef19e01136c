/*
 * Stand-in for the pay-certification SDK's HTTP callback (http.HttpCallback): onStart, then
 * onResponse or onError (or onCancel), then onEnd. The int its subclasses pass is kept as given;
 * nothing in the callers says what it means.
 */
package http;

public abstract class HttpCallback {
    public final int kind;

    public HttpCallback(int kind) {
        this.kind = kind;
    }

    public abstract void onStart();

    public abstract void onResponse(HttpResponse response);

    public abstract void onCancel();

    public abstract void onEnd();

    public abstract void onError(Exception e);
}
