/*
 * Copies the picture, video and audio counts out of a FileCount message into final ints at
 * construction, so the counts stay fixed for this object's life.
 */
package com.dravelio.glasses.conn.bean;

import com.dravelio.glasses.conn.protos.FileCount;

import format.LogFormatter;

/** 设备媒体文件数量信息。 */
public class CRPMediaFileInfo {
    public final int photoCount;
    public final int videoCount;
    public final int audioCount;

    /**
     * fileCount must be non-null; its picture count is stored under the name photoCount.
     */
    public CRPMediaFileInfo(FileCount fileCount) {
        this.photoCount = fileCount.getPictureCount();
        this.videoCount = fileCount.getVideoCount();
        this.audioCount = fileCount.getAudioCount();
    }

    public int getAudioCount() {
        return audioCount;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    /**
     * Fields print in photo, video, audio order, with the last one and the brace passed to
     * LogFormatter.appendAndBuild.
     */
    @Override
    public String toString() {
        return LogFormatter.appendAndBuild(new StringBuilder("CRPMediaFileInfo{photoCount=").append(photoCount)
                .append(", videoCount=").append(videoCount)
                .append(", audioCount="), audioCount, '}');
    }
}
