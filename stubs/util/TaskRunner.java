/*
 * Stand-in for the pay-certification SDK's task runner (util.TaskRunner): one background thread
 * runs the tasks in the order given, each call() followed by its onResult.
 */
package util;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskRunner {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "paycert-task");
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(BackgroundTask task) {
        EXECUTOR.execute(() -> {
            Object result;
            try {
                result = task.call();
            } catch (RuntimeException e) {
                Log.e("TaskRunner", "task failed", e);
                result = null;
            }
            task.onResult(result);
        });
    }
}
