/*
 * Holds the fixed names that a phmux cache directory and its files must carry, which CachePaths
 * and CacheEntry match against, plus the photo size and encoding constants.
 */
package com.dravelio.cache;

/**
 * Naming and size constants for the phmux cache.
 */
public final class FileNames {

    /** Prefix of cache directory names. */
    public static final String PREFIX = "phmux-";

    /** Message list file name inside a cache directory. */
    public static final String MESSAGE_LIST_FILE = "msg_list.bin";

    /** Photo file name inside a cache directory. */
    public static final String PHOTO_FILE = "photo.jpg";

    /** Photo dimensions. */
    public static final int PHOTO_WIDTH = 640;
    public static final int PHOTO_HEIGHT = 480;
    /**
     * Derived as 640 × 480 = 307200.
     */
    public static final int PHOTO_BYTES = PHOTO_WIDTH * PHOTO_HEIGHT;

    public static final int COLOR_DEPTH = 24;

    public static final int JPEG_QUALITY = 92;
}
