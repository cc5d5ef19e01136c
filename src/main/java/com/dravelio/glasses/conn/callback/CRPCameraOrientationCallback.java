/*
 * Callback told whether the camera orientation is vertical, as one boolean.
 */
package com.dravelio.glasses.conn.callback;

public interface CRPCameraOrientationCallback {
    void onCameraOrientation(boolean vertical);
}
