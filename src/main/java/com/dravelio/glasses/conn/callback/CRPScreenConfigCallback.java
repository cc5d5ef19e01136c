/*
 * Callback that receives the screen settings as one BrightScreenInfo value.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.protos.BrightScreenInfo;

public interface CRPScreenConfigCallback {
    void onScreenConfig(BrightScreenInfo info);
}
