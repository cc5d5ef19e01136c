/*
 * Adds to the CRPFileDownloadCallback events one that gives the path of the downloaded screenshot
 * package.
 */
package com.dravelio.glasses.conn.callback;

public interface CRPArScreenshotDownloadCallback extends CRPFileDownloadCallback {
    void onArScreenshotPackageDownloaded(String path);
}
