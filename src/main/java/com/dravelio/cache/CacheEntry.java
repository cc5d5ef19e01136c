/*
 * Holds the directory and file name that CachePaths.parseCacheEntry extracted. The constructor
 * checks nothing, and the two predicates compare fileName with the FileNames constants, so an
 * entry built elsewhere may answer false to both.
 */
package com.dravelio.cache;

/**
 * Parsed phmux cache directory and file name.
 */
public class CacheEntry {

    public final String dirName;
    public final String fileName;

    public CacheEntry(String dirName, String fileName) {
        this.dirName = dirName;
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDirName() {
        return dirName;
    }

    public boolean isMessageList() {
        return FileNames.MESSAGE_LIST_FILE.equals(fileName);
    }

    public boolean isPhoto() {
        return FileNames.PHOTO_FILE.equals(fileName);
    }
}
