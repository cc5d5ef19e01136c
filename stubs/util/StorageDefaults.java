/*
 * Stand-in for the pay-certification SDK's default log settings (util.StorageDefaults): the one
 * config and the folder the log goes in, below the app's external folder.
 */
package util;

import java.io.File;

public class StorageDefaults {
    public static final StorageConfig config = new StorageConfig();
    public static final String subDirectory = File.separator + "paycertification";
}
