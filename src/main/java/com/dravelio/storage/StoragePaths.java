/*
 * App-private folders for what is fetched from the glasses over Wi-Fi: the media folder (the one
 * the plugin scans, filesDir/dravelio/wifi/media_res), where AR packages (phmux-<id>/) land too,
 * and the root that each log download suffixes with its own time stamp.
 */
package com.dravelio.storage;

import com.dravelio.app.AppContext;

import java.io.File;

public final class StoragePaths {
    public static String getMediaDir() {
        return new File(AppContext.getContext().getFilesDir(), "dravelio/wifi/media_res").getAbsolutePath();
    }

    public static String getArPackageDir() {
        return getMediaDir();
    }

    public static String getDownloadRoot() {
        return new File(AppContext.getContext().getFilesDir(), "dravelio/wifi/log").getAbsolutePath();
    }
}
