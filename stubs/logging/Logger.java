/*
 * Stand-in for the pay-certification SDK's logger (logging.Logger): to the console when
 * StorageDefaults.config says so, and appended to a file in its directory when file logging is on.
 */
package logging;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import util.StorageConfig;
import util.StorageDefaults;

public class Logger {
    private static final String TAG = "PayCertification";

    public static void debug(String message) {
        write(Log.DEBUG, message);
    }

    public static void log(String message) {
        write(Log.INFO, message);
    }

    private static synchronized void write(int priority, String message) {
        StorageConfig config = StorageDefaults.config;
        if (config.consoleEnabled) {
            Log.println(priority, TAG, message);
        }
        if (config.fileEnabled && config.directory != null) {
            File dir = new File(config.directory);
            if (dir.isDirectory() || dir.mkdirs()) {
                try (FileWriter writer = new FileWriter(new File(dir, "paycertification.log"), true)) {
                    writer.write(System.currentTimeMillis() + " " + message + "\n");
                } catch (IOException e) {
                    Log.w(TAG, "log file: " + e.getMessage());
                }
            }
        }
    }
}
