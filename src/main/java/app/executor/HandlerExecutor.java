/*
 * Runs tasks by posting them to a Handler, with the failure behaviour chosen by mode.
 */
package app.executor;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class HandlerExecutor implements Executor {
    public final int mode;
    public Handler handler;

    public HandlerExecutor() {
        // This constructor sets mode 2 but leaves handler null, so handler must be assigned before
        // execute is called.
        this.mode = 2;
    }

    public HandlerExecutor(Handler handler, int mode) {
        this.mode = mode;
        this.handler = handler;
    }

    @Override
    public final void execute(Runnable runnable) {
        // Modes 0 and 1 throw RejectedExecutionException when post returns false, which Handler
        // does once its looper is quitting. Any other mode ignores that result, so the task is
        // silently lost.
        switch (mode) {
            case 0:
                if (!handler.post(runnable)) {
                    throw new RejectedExecutionException(handler + " is shutting down");
                }
                return;
            case 1:
                if (!handler.post(runnable)) {
                    throw new RejectedExecutionException(handler + " is shutting down");
                }
                return;
            default:
                this.handler.post(runnable);
        }
    }

}
