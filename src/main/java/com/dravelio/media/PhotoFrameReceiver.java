/*
 * Reassembles a photo sent by the glasses as numbered image frames into a file through
 * PhotoFileWriter, then hands the finished file to the single registered callback. Frame 1 opens a
 * new writer. A later frame is written only if its index is exactly one past the last written one.
 * finishPhoto closes the writer, resets the index and reports the file. Both entry points are
 * synchronized, so frames and the finish call never interleave.
 */
package com.dravelio.media;

import com.dravelio.glasses.conn.protos.ImageFrame;
import com.dravelio.glasses.util.BleLog;
import com.dravelio.utils.PhotoFileWriter;

import java.io.File;

public class PhotoFrameReceiver {
    public PhotoFileWriter photoWriter;
    public PhotoCallback callback;
    /**
     * Index of the last frame written successfully; 0 means nothing has been written, so frame 1
     * is the next one accepted.
     */
    public int lastFrameIndex;

    public interface PhotoCallback {
        void onPhotoSaved(File photo);
    }

    public static class InstanceHolder {
        public static final PhotoFrameReceiver sInstance = new PhotoFrameReceiver();
        static {
            sInstance.lastFrameIndex = 0;
        }
    }

    public static PhotoFrameReceiver getInstance() {
        return InstanceHolder.sInstance;
    }

    public synchronized void handleImageFrame(ImageFrame imageFrame) {
        if (imageFrame == null) {
            return;
        }

        int frameIndex = imageFrame.getFrameIndex();
        BleLog.d("image frameIndex: " + frameIndex);
        if (frameIndex == 1) {
            // A repeated frame 1 is dropped only once a frame has been written; if frame 1's write
            // failed, lastFrameIndex is still 0 and a resent frame 1 creates a new writer.
            if (photoWriter != null && lastFrameIndex >= 1) {
                // 拍照进行中再次收到起始包，忽略
                BleLog.d("ignore duplicate image start frame");
                return;
            }
            photoWriter = PhotoFileWriter.create();
            lastFrameIndex = 0;
        } else {
            // 还没收到起始包时过来的 image 数据，忽略
            if (photoWriter == null) {
                BleLog.d("ignore image frame before start: " + frameIndex);
                return;
            }
        }

        if (frameIndex <= lastFrameIndex) {
            // 忽略重复或过期包，避免同一张拍照数据被重复写入
            BleLog.d("ignore duplicate image frameIndex: " + frameIndex + ", lastFrameIndex: " + lastFrameIndex);
            return;
        }

        if (frameIndex != lastFrameIndex + 1) {
            // 数据必须按顺序写入，乱序包直接丢弃
            BleLog.d("ignore out-of-order image frameIndex: " + frameIndex + ", expected: " + (lastFrameIndex + 1));
            return;
        }

        byte[] data = imageFrame.getData().toByteArray();
        // The index advances only on a successful write, so a failed frame can be resent: after
        // frames 1 to 3, a failed frame 4 leaves lastFrameIndex at 3, and a resent frame 4 is
        // accepted.
        if (photoWriter.write(data)) {
            lastFrameIndex = frameIndex;
        }
    }

    public synchronized void finishPhoto() {
        File file = null;
        if (photoWriter != null) {
            file = photoWriter.finish();
            photoWriter = null;
        }
        lastFrameIndex = 0;
        if (file == null) {
            return;
        }
        BleLog.d("photo end, file: " + file.getPath());
        if (callback != null) {
            callback.onPhotoSaved(file);
        }
    }

    public void setCallback(PhotoCallback cb) {
        callback = cb;
    }
}
