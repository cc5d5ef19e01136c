/*
 * Callback told, as one boolean, whether the wear check is on.
 */
package com.dravelio.glasses.conn.callback;

public interface CRPWearCheckCallback {
    void onWearCheckState(boolean on);
}
