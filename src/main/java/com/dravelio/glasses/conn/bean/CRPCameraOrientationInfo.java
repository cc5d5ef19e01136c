/*
 * Camera orientation as four flags; the last tells whether video is rotated by 180 degrees.
 */
package com.dravelio.glasses.conn.bean;

public class CRPCameraOrientationInfo {
    public final boolean flag1;
    public final boolean flag2;
    public final boolean flag3;
    public final boolean videoRotate180;

    public CRPCameraOrientationInfo(boolean flag1, boolean flag2, boolean flag3, boolean videoRotate180) {
        this.flag1 = flag1;
        this.flag2 = flag2;
        this.flag3 = flag3;
        this.videoRotate180 = videoRotate180;
    }
}
