/*
 * Stand-in for the pay-certification SDK's log settings (util.StorageConfig), read by
 * logging.Logger. mode and encrypted are held as set; nothing in the callers says what they change.
 */
package util;

public class StorageConfig {
    public volatile String directory;
    public volatile boolean fileEnabled;
    public volatile boolean consoleEnabled = true;
    public volatile boolean encrypted;
    public volatile int mode;
}
