/*
 * Language callback: handed a SetLanguageInfo on each change, or told it is unsupported.
 */
package com.dravelio.glasses.conn.listener;

import com.dravelio.glasses.conn.protos.SetLanguageInfo;

public interface CRPLanguageInfoCallback {
    void onLanguageChange(SetLanguageInfo info);
    void onUnsupported();
}
