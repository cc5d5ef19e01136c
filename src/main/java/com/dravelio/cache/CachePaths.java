/*
 * Classifies cache paths by string alone: backslashes become forward slashes, the path is split on
 * "/", and segments are matched against the phmux- prefix and the known file names in FileNames.
 * All three checks answer false or null on null or empty input instead of throwing.
 */
package com.dravelio.cache;

/**
 * Pure path helpers for the phmux cache. No filesystem access.
 */
public final class CachePaths {

    /**
     * Returns true if the path includes a segment starting with our prefix.
     */
    public static boolean containsPhmuxSegment(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        // Any segment counts, so "a/phmux-x/b" matches even though the prefixed segment is not
        // last.
        for (String segment : path.replace('\\', '/').split("/")) {
            if (segment.startsWith(FileNames.PREFIX)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses an absolute or relative path into a {@link CacheEntry}.
     *
     * The last segment must be a known filename (msg_list.bin or photo.jpg) and the
     * segment immediately before it must be a phmux- prefixed directory.
     *
     * Returns null for paths that do not match the expected layout.
     */
    public static CacheEntry parseCacheEntry(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        String[] segments = path.replace('\\', '/').split("/");
        // The first prefixed segment decides the result and later ones are never examined.
        // String.split drops trailing empty segments, so "d/phmux-1/photo.jpg/" still parses to
        // ("phmux-1", "photo.jpg").
        for (int i = 0; i < segments.length - 1; i++) {
            if (!segments[i].startsWith(FileNames.PREFIX)) {
                continue;
            }
            String fileName = segments[i + 1];
            boolean isKnownFile = FileNames.MESSAGE_LIST_FILE.equals(fileName)
                    || FileNames.PHOTO_FILE.equals(fileName);
            if (!isKnownFile) {
                return null;
            }
            // The known file must be the final segment.
            if (i + 1 != segments.length - 1) {
                return null;
            }
            return new CacheEntry(segments[i], fileName);
        }
        return null;
    }

    /**
     * Returns the path without trailing slashes if its last segment is a phmux directory,
     * otherwise null.
     */
    public static String normalizeCacheDir(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        // Trimming after slash conversion turns " a\phmux-1\ " into "a/phmux-1" once the loop
        // strips the slash; a path of only slashes ends up empty and yields null.
        String normalized = path.replace('\\', '/').trim();
        while (normalized.endsWith("/")) {
            normalized = normalized.substring(0, normalized.length() - 1);
        }
        if (normalized.isEmpty()) {
            return null;
        }
        String[] segments = normalized.split("/");
        String last = segments[segments.length - 1];
        if (!last.startsWith(FileNames.PREFIX)) {
            return null;
        }
        return normalized;
    }
}
