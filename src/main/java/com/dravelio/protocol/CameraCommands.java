/*
 * Serializes camera requests into module 2 packets through PacketBuilder: op 0 carries a TakePhoto
 * with the photo mode, and op 1 carries a VideoRecord whose action may come with a VideoConfig.
 */
package com.dravelio.protocol;

import com.dravelio.glasses.conn.protos.TakePhoto;
import com.dravelio.glasses.conn.protos.VideoConfig;
import com.dravelio.glasses.conn.protos.VideoRecord;

/**
 * Camera command builders (Module 2, ops 0/1).
 */
public class CameraCommands {

    public static byte[] buildTakePhoto(TakePhoto.PhotoMode mode) {
        byte[] payload = TakePhoto.newBuilder().setMode(mode).build().toByteArray();
        return PacketBuilder.buildPacketWithPayload(2, 0, payload);
    }

    /**
     * Without a config the VideoRecord carries the action alone; buildVideoRecordWithDuration is
     * the op 1 variant that attaches one.
     */
    public static byte[] buildVideoRecord(VideoRecord.VideoAction action) {
        byte[] payload = VideoRecord.newBuilder().setAction(action).build().toByteArray();
        return PacketBuilder.buildPacketWithPayload(2, 1, payload);
    }

    /**
     * Video record action with a VideoConfig carrying fps 0 and the given max_duration.
     */
    public static byte[] buildVideoRecordWithDuration(VideoRecord.VideoAction action,
                                                      int maxDurationSeconds) {
        // Only fps and max duration are set, and fps is fixed at 0, so the config sent on op 1
        // never carries a caller-chosen frame rate.
        VideoConfig config = VideoConfig.newBuilder()
                .setFps(0)
                .setMaxDuration(maxDurationSeconds)
                .build();
        byte[] payload = VideoRecord.newBuilder()
                .setAction(action)
                .setConfig(config)
                .build()
                .toByteArray();
        return PacketBuilder.buildPacketWithPayload(2, 1, payload);
    }
}
