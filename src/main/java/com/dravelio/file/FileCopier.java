/*
 * Copies a finished download to its final place, creating the parent folders first (nothing else
 * creates an AR package folder or a nested log name). Returns false when the copy failed.
 */
package com.dravelio.file;

import com.dravelio.glasses.util.BleLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class FileCopier {
    public static boolean copy(File src, File dst) {
        try {
            File parent = dst.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            BleLog.e("copy " + src.getPath() + " to " + dst.getPath() + " failed: " + e.getMessage());
            return false;
        }
    }
}
