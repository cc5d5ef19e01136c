/*
 * Callback told of each translation state change with a TranslateStatus.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.protos.TranslateStatus;

public interface CRPOWTranslateStateCallback {
    void onTranslateStateChange(TranslateStatus status);
}
