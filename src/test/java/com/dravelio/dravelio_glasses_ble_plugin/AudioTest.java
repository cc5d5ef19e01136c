/*
 * Checks the plugin's audio calls through script lines: AI reply status, audio control actions,
 * translation audio, and Opus decoding to PCM. Each test connects first, then matches the printed
 * replies and events.
 */
package com.dravelio.dravelio_glasses_ble_plugin;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class AudioTest extends PluginTestBase {

    @Test
    public void aiReplyTranslationAndTheirAudio() throws Exception {
        connect();
        // The script interleaves glasses calls with waits, and the "glasses speak" and "glasses
        // ask" lines, so that the resulting events are printed inside this run.
        List<String> printed = run("method_glasses setAIReplyStatus {\"statusType\": 0}", "wait 200",
                "method_glasses exitAIReply", "wait 200",
                "method_glasses setAudioControl {\"actionType\": 3}", "wait 300",
                "glasses speak",
                "glasses ask", "wait 300",
                "method_glasses setAudioControl {\"actionType\": 4}", "wait 200",
                "method_glasses setAudioControl {\"actionType\": 5}", "wait 200",
                "method_glasses startTranslation", "wait 200");
        assertPrinted(printed, "reply method_glasses setAIReplyStatus success true");
        assertPrinted(printed, "reply method_glasses exitAIReply success true");
        assertPrinted(printed, "reply method_glasses startTranslation success true");
        // One setAudioControl reply for each of action types 3, 4 and 5.
        assertEquals(3, printed.stream().filter(l -> l.startsWith("reply method_glasses setAudioControl success true")).count());
        // Exactly three translation audio frames of 640 bytes each are expected.
        assertEquals(3, printed.stream().filter(l -> l.equals("event event_translate_audio_data bytes[640]")).count());
        assertPrinted(printed, "event event_ai_conversation {\"dataType\":1,\"status\":1}");
        // Two dataType 2 conversation events carry 640-byte PCM, framed by status 1 and status 0
        // events.
        assertEquals(2, printed.stream().filter(l -> l.startsWith("event event_ai_conversation {\"dataType\":2,\"pcmSize\":640,\"pcmData\":\"")).count());
        assertPrinted(printed, "event event_ai_conversation {\"dataType\":1,\"status\":0}");
    }

    @Test
    public void opusDecodeWritesThePcm() throws Exception {
        connect();
        File pcm = new File(host.files, "recording.pcm");
        // Deleting any earlier output means the length below comes only from this decode.
        pcm.delete();
        assertEquals(Arrays.asList("reply method_glasses opusDecode success true"),
                run("method_glasses opusDecode {\"pathOpus\": \"" + new File(host.files, "recording.opus") + "\", \"pathPcm\": \"" + pcm + "\"}", "wait 500"));
        // 25 frames of 640 bytes each, 16000 bytes in all.
        assertEquals(25 * 640, pcm.length());
    }

    @Test
    public void opusDecodeDoesNotHoldThePlatformThread() throws Exception {
        connect();
        // host.call goes straight to the handler and returns without running the looper, unlike a
        // script line.
        host.call(ChannelNames.METHOD_GLASSES, "opusDecode", Map.of("pathOpus", new File(host.files, "recording.opus").toString(),
                "pathPcm", new File(host.files, "held.pcm").toString()));
        // the call has returned; the reply comes when the main looper runs again
        assertPrinted(run("wait 500"), "reply method_glasses opusDecode success true");
    }
}
