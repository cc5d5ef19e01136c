/*
 * Stand-in for the pay-certification SDK's background task (util.BackgroundTask): call() runs off
 * the caller's thread through TaskRunner, and its result is handed to onResult.
 */
package util;

public abstract class BackgroundTask {
    public abstract Object call();

    public abstract void onResult(Object result);
}
