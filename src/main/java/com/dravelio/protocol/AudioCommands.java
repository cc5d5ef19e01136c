/*
 * Builds audio packets. Module 2, op 2 serves both the header-only record query and an
 * AudioRecordCtrl with start or stop and a total time, while module 3, op 0 carries an AudioCtrl
 * action.
 */
package com.dravelio.protocol;

import com.dravelio.glasses.conn.protos.AudioCtrl;
import com.dravelio.glasses.conn.protos.AudioRecordCtrl;

/**
 * Audio command builders (Module 2, op 2, Module 3, op 0).
 */
public class AudioCommands {

    public static byte[] buildAudioRecordQuery() {
        return PacketBuilder.buildPacket(2, 2);
    }

    public static byte[] buildAudioRecordCtrl(boolean typeStart, int totalTime) {
        AudioRecordCtrl.CtrlType type = typeStart
                ? AudioRecordCtrl.CtrlType.TypeStart
                : AudioRecordCtrl.CtrlType.TypeStop;
        byte[] payload = AudioRecordCtrl.newBuilder()
                .setType(type)
                .setTotalTime(totalTime)
                .build()
                .toByteArray();
        return PacketBuilder.buildPacketWithPayload(2, 2, payload);
    }

    public static byte[] buildAudioAction(AudioCtrl.AudioAction action) {
        byte[] payload = AudioCtrl.newBuilder()
                .setAction(action)
                .build()
                .toByteArray();
        // Module 3, op 0 is also the header-only file-list request in DeviceCommands, so only the
        // payload tells the two apart.
        return PacketBuilder.buildPacketWithPayload(3, 0, payload);
    }
}
