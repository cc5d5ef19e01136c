/*
 * Callback that receives the video settings as one VideoConfig value.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.protos.VideoConfig;

public interface CRPVideoConfigCallback {
    void onVideoConfig(VideoConfig config);
}
