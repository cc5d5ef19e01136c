/*
 * Adapts a language-info query's write result: a failed write becomes onUnsupported on the wrapped
 * callback. Success is ignored because the reply reaches the registry copy. A null callback is
 * tolerated.
 */
package com.dravelio.glasses.impl;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.conn.listener.CRPLanguageInfoCallback;

class LanguageInfoCallbackAdapter implements CRPCommandCallback {
    private final CRPLanguageInfoCallback callback;

    public LanguageInfoCallbackAdapter(CRPLanguageInfoCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onFailure(int errorCode) {
        if (callback != null) {
            callback.onUnsupported();
        }
    }

    @Override
    public void onSuccess() {

    }
}
