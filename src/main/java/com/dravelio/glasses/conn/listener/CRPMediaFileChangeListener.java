/*
 * Listener handed one CRPMediaFileInfo for each new media file.
 */
package com.dravelio.glasses.conn.listener;

import com.dravelio.glasses.conn.bean.CRPMediaFileInfo;

public interface CRPMediaFileChangeListener {
    void onNewMediaFileChanged(CRPMediaFileInfo info);
}
