package com.dravelio.media;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;

import java.io.ByteArrayOutputStream;

/**
 * Opus test audio made with Concentus: 16 kHz mono, each packet after its 2-byte big-endian length.
 */
final class OpusTestData {
    final byte[] framed;
    final byte[] pcm;

    /**
     * count 20 ms packets of a tone, framed, and the PCM a fresh Concentus decoder makes of them.
     */
    OpusTestData(int count) throws Exception {
        OpusEncoder encoder = new OpusEncoder(16000, 1, OpusApplication.OPUS_APPLICATION_VOIP);
        OpusDecoder decoder = new OpusDecoder(16000, 1);
        ByteArrayOutputStream framedOut = new ByteArrayOutputStream();
        ByteArrayOutputStream pcmOut = new ByteArrayOutputStream();
        short[] samples = new short[320];
        byte[] packet = new byte[1275];
        byte[] decoded = new byte[640];
        for (int p = 0; p < count; p++) {
            for (int i = 0; i < samples.length; i++) {
                samples[i] = (short) (6000 * Math.sin((p * 320 + i) * 2 * Math.PI * 440 / 16000));
            }
            int length = encoder.encode(samples, 0, 320, packet, 0, packet.length);
            framedOut.write(length >> 8);
            framedOut.write(length);
            framedOut.write(packet, 0, length);
            int n = decoder.decode(packet, 0, length, decoded, 0, 320, false);
            pcmOut.write(decoded, 0, n * 2);
        }
        framed = framedOut.toByteArray();
        pcm = pcmOut.toByteArray();
    }
}
