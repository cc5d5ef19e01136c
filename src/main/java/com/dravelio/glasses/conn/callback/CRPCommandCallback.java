/*
 * Result callback for one command: onSuccess when it succeeds, onFailure with an integer code.
 */
package com.dravelio.glasses.conn.callback;

public interface CRPCommandCallback {
    void onSuccess();
    void onFailure(int code);
}
