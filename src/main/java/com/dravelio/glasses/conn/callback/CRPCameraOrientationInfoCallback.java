/*
 * Callback for a camera orientation query: onCameraOrientationInfo delivers the four-flag info,
 * onFailure an integer code.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.bean.CRPCameraOrientationInfo;

public interface CRPCameraOrientationInfoCallback {
    void onCameraOrientationInfo(CRPCameraOrientationInfo info);
    void onFailure(int code);
}
