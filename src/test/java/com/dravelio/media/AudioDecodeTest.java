/*
 * Checks that Opus audio from the glasses comes out of each audio path as exactly the PCM a fresh
 * Concentus decoder makes of the same packets. OpusTestData builds both the framed packets and
 * that expected PCM. feed slices the framed bytes into numbered audio frames. Each test puts in a
 * listener that gathers PCM into a buffer, drives a singleton, and clears the listener in finally,
 * so later tests do not write into an old buffer.
 */
package com.dravelio.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dravelio.glasses.conn.listener.CRPAiDialogueListener;
import com.dravelio.glasses.conn.listener.CRPTeleprompterListener;
import com.dravelio.glasses.conn.listener.CRPTranslationListener;
import com.dravelio.glasses.conn.protos.AiDialogueIntention;
import com.dravelio.glasses.conn.protos.AudioCtrl;
import com.dravelio.glasses.conn.protos.AudioFrame;
import com.dravelio.glasses.conn.protos.TeleInfo;
import com.dravelio.glasses.conn.protos.TelePlayStateInfo;
import com.google.protobuf.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** Opus frames from the glasses come out as the PCM Concentus decodes, for each kind of audio. */
@RunWith(RobolectricTestRunner.class)
public class AudioDecodeTest {

    /** Sends the framed audio as BLE audio frames of 37 bytes, so packets span frames. */
    private static void feed(byte[] framed, Consumer<AudioFrame> target) {
        // Frame indices start at 1 and each slice is 37 bytes except the last, which Math.min cuts
        // short; a 100-byte run gives frames 1, 2 and 3 of 37, 37 and 26 bytes, so length prefixes
        // and packets fall across frame edges.
        for (int i = 0, index = 1; i < framed.length; i += 37, index++) {
            byte[] part = Arrays.copyOfRange(framed, i, Math.min(framed.length, i + 37));
            target.accept(AudioFrame.newBuilder().setFrameIndex(index).setData(ByteString.copyFrom(part)).build());
        }
    }

    @Test
    public void dialogueAudioReachesTheListenerAsPcm() throws Exception {
        // Five 20 ms packets at 16 kHz mono are 5 × 320 samples × 2 bytes, so 3200 bytes of PCM
        // are expected.
        OpusTestData audio = new OpusTestData(5);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        List<String> events = new ArrayList<>();
        DialogueAudioManager manager = DialogueAudioManager.getInstance();
        // Like the plugin's listener, this one does not handle intentions.
        manager.setListener(new CRPAiDialogueListener() {
            @Override public void onDialogueStart() { events.add("start"); }
            @Override public void onDialogueStop(boolean cancelled) { events.add("stop " + cancelled); }
            @Override public void onDialogueAudioChange(byte[] data) { pcm.write(data, 0, data.length); }
            @Override public void onDialogueImageChange(File file) { }
        });
        try {
            // The method reference hands each frame to the manager in index order.
            feed(audio.framed, manager::handleAudioFrame);
            // AudioStop must bring exactly one uncancelled stop; together with the frames it must
            // also bring exactly one start, as the events assertion requires.
            manager.handleAudioCtrl(AudioCtrl.newBuilder().setAction(AudioCtrl.AudioAction.AudioStop).build());
            // The listener has no intention handler, so this call must neither throw nor add an
            // event.
            manager.dispatchIntention(AiDialogueIntention.getDefaultInstance());
        } finally {
            // DialogueAudioManager is also used by PhotoFrameReceiverTest, so its listener is
            // reset even when an assertion or call fails.
            manager.setListener(null);
        }
        // Byte equality holds only if no packet is dropped or split wrongly at a frame edge.
        assertArrayEquals(audio.pcm, pcm.toByteArray());
        assertEquals(Arrays.asList("start", "stop false"), events);
    }

    @Test
    public void translationAudioReachesTheListenerAsPcm() throws Exception {
        // Four packets give 4 × 640 = 2560 bytes of expected PCM.
        OpusTestData audio = new OpusTestData(4);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        TranslationAudioManager manager = TranslationAudioManager.getInstance();
        manager.setListener(new CRPTranslationListener() {
            @Override public void onAudioChange(byte[] data) { pcm.write(data, 0, data.length); }
        });
        try {
            feed(audio.framed, manager::handleAudioFrame);
            // clear runs before the assertion, so PCM already handed to the listener must not be
            // lost by it.
            manager.clear();
        } finally {
            manager.setListener(null);
        }
        assertArrayEquals(audio.pcm, pcm.toByteArray());
    }

    @Test
    public void teleprompterAudioReachesTheListenerUntilPlaybackEnds() throws Exception {
        OpusTestData audio = new OpusTestData(4);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        TeleprompterAudioDecoder decoder = TeleprompterAudioDecoder.getInstance();
        CRPTeleprompterListener listener = new CRPTeleprompterListener() {
            @Override public void onTeleprompterConfig(TeleInfo info) { }
            @Override public void onTeleprompterState(TelePlayStateInfo info) { }
            @Override public void onTeleprompterAudio(byte[] data) { pcm.write(data, 0, data.length); }
        };
        decoder.setListener(listener);
        try {
            feed(audio.framed, decoder::handleAudioFrame);
            // End playback must stop the decoder's stream mode, which the next line checks through
            // the decoder's opusManager field.
            decoder.handleActiveType(TelePlayStateInfo.TeleActiveType.End);
            assertFalse(decoder.opusManager.isDecodeStream());
        } finally {
            // clearListener is this decoder's own way to drop the listener, used in place of
            // setListener(null).
            decoder.clearListener();
        }
        assertArrayEquals(audio.pcm, pcm.toByteArray());
    }
}
