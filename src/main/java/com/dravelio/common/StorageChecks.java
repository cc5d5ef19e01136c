/*
 * Free-space check made before a download is written: too low when the space available to the app
 * is less than the file's length (an unknown length, -1, needs none).
 */
package com.dravelio.common;

import android.content.Context;
import android.os.StatFs;

public final class StorageChecks {
    public static boolean isStorageTooLow(Context context, long contentLength) {
        long available = new StatFs(context.getFilesDir().getPath()).getAvailableBytes();
        return available < Math.max(contentLength, 0L);
    }
}
