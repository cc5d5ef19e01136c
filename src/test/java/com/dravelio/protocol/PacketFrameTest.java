/*
 * Builds an audio-record-control command and reads it back by its layout: 'M' and 'Y', a two-byte
 * length, a module byte, a command byte, then the protobuf payload that the length counts.
 */
package com.dravelio.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravelio.glasses.conn.protos.AudioRecordCtrl;
import com.dravelio.util.ByteUtils2;

import java.util.Arrays;

import org.junit.Test;

public class PacketFrameTest {

    @Test
    public void builtFrameReadsBackIntoItsMessage() throws Exception {
        byte[] frame = AudioCommands.buildAudioRecordCtrl(false, 90);

        // "MY", length, module, command, payload; read as GlassesCommandDispatcher reads it.
        assertEquals('M', frame[0]);
        assertEquals('Y', frame[1]);
        int length = ByteUtils2.bytesToInt(frame[3], frame[2]);
        // The header is six bytes, so the whole frame is the payload length plus 6.
        assertEquals(frame.length, length + 6);
        assertEquals(2, frame[4]);
        assertEquals(2, frame[5]);

        // The payload starts right after the header and runs for length bytes.
        AudioRecordCtrl message = AudioRecordCtrl.parseFrom(Arrays.copyOfRange(frame, 6, 6 + length));
        assertTrue(message.hasType());
        // The false argument must come back as TypeStop and 90 as the total time.
        assertEquals(AudioRecordCtrl.CtrlType.TypeStop, message.getType());
        assertEquals(90, message.getTotalTime());
    }
}
