/*
 * Stand-in for the pay-certification SDK's path helpers (util.PathUtils): the separator, and a path
 * with its separators made uniform and no trailing one.
 */
package util;

import java.io.File;

public class PathUtils {
    public static final char separator = File.separatorChar;

    public static String normalize(String path) {
        if (path == null) {
            return "";
        }
        String normalized = path.trim().replace('\\', separator).replace('/', separator);
        while (normalized.length() > 1 && normalized.charAt(normalized.length() - 1) == separator) {
            normalized = normalized.substring(0, normalized.length() - 1);
        }
        return normalized;
    }
}
