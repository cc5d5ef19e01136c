/*
 * Stand-in for the JieLi Opus decoder (com.jieli.jl_audio_decode.opus.OpusManager), written from
 * its callers. The decoding is done by Concentus (io.github.jaredmdobson:concentus).
 *
 * Stated settings (the glasses stand-in sends its audio framed the same way):
 * - 16000 Hz, 1 channel (mono). PCM comes out as 16-bit signed little-endian samples.
 * - Framing: a run of Opus packets, each preceded by its length in two bytes, big-endian
 *   ([len hi][len lo][packet] [len hi][len lo][packet] ...). In stream mode the bytes of all
 *   writeAudioStream calls since startDecodeStream form one such run, so a packet may be split
 *   over writes or one write may hold several packets; a .opus file holds one such run from its
 *   first byte to its last.
 *
 * Stream mode decodes on the writing thread; each complete packet comes out as one PCM chunk
 * through onDecodeStream. File mode runs on its own thread and writes all PCM to the output file,
 * then reports onComplete(outputPath) or onError(code, message).
 * Error codes: ERROR_DECODE a packet Concentus rejects, ERROR_IO the files cannot be read or
 * written, ERROR_FORMAT a file that ends inside a packet.
 */
package com.jieli.jl_audio_decode.opus;

import com.jieli.jl_audio_decode.callback.OnDecodeStreamCallback;
import com.jieli.jl_audio_decode.callback.OnStateCallback;
import com.jieli.jl_audio_decode.exceptions.OpusException;

import io.github.jaredmdobson.concentus.OpusDecoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class OpusManager {
    public static final int SAMPLE_RATE = 16000;
    public static final int CHANNELS = 1;

    public static final int ERROR_DECODE = 1;
    public static final int ERROR_IO = 2;
    public static final int ERROR_FORMAT = 3;

    /** The longest Opus packet lasts 120 ms. */
    private static final int MAX_FRAME_SAMPLES = SAMPLE_RATE * 120 / 1000;

    private final OpusDecoder streamDecoder;
    /** Bytes written to the stream that do not yet make up a whole packet. */
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private OnDecodeStreamCallback streamCallback;
    private volatile boolean decodeStream;

    public OpusManager() throws OpusException {
        streamDecoder = newDecoder();
    }

    private static OpusDecoder newDecoder() throws OpusException {
        try {
            return new OpusDecoder(SAMPLE_RATE, CHANNELS);
        } catch (io.github.jaredmdobson.concentus.OpusException e) {
            throw new OpusException(e.getMessage());
        }
    }

    private static byte[] decode(OpusDecoder decoder, byte[] data, int offset, int length)
            throws io.github.jaredmdobson.concentus.OpusException {
        byte[] pcm = new byte[MAX_FRAME_SAMPLES * CHANNELS * 2];
        int samples = decoder.decode(data, offset, length, pcm, 0, MAX_FRAME_SAMPLES, false);
        return Arrays.copyOf(pcm, samples * CHANNELS * 2);
    }

    public boolean isDecodeStream() {
        return decodeStream;
    }

    public synchronized void startDecodeStream(OnDecodeStreamCallback callback) {
        streamDecoder.resetState();
        pending.reset();
        streamCallback = callback;
        decodeStream = true;
        if (callback != null) {
            callback.onStart();
        }
    }

    public synchronized void writeAudioStream(byte[] data) {
        if (!decodeStream || data == null) {
            return;
        }
        pending.write(data, 0, data.length);
        byte[] buf = pending.toByteArray();
        int pos = 0;
        while (buf.length - pos >= 2) {
            int length = ((buf[pos] & 0xFF) << 8) | (buf[pos + 1] & 0xFF);
            if (buf.length - pos - 2 < length) {
                break;
            }
            try {
                byte[] pcm = decode(streamDecoder, buf, pos + 2, length);
                if (streamCallback != null) {
                    streamCallback.onDecodeStream(pcm);
                }
            } catch (io.github.jaredmdobson.concentus.OpusException e) {
                if (streamCallback != null) {
                    streamCallback.onError(ERROR_DECODE, e.getMessage());
                }
            }
            pos += 2 + length;
        }
        pending.reset();
        pending.write(buf, pos, buf.length - pos);
    }

    public synchronized void stopDecodeStream() {
        if (!decodeStream) {
            return;
        }
        decodeStream = false;
        pending.reset();
        OnDecodeStreamCallback callback = streamCallback;
        streamCallback = null;
        if (callback != null) {
            callback.onComplete(null);
        }
    }

    public void decodeFile(String inputPath, String outputPath, OnStateCallback callback) {
        new Thread(() -> {
            callback.onStart();
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(inputPath)));
                 OutputStream out = new BufferedOutputStream(new FileOutputStream(outputPath))) {
                OpusDecoder decoder = newDecoder();
                int hi;
                while ((hi = in.read()) != -1) {
                    int lo = in.read();
                    if (lo == -1) {
                        throw new EOFException();
                    }
                    byte[] packet = new byte[(hi << 8) | lo];
                    in.readFully(packet);
                    out.write(decode(decoder, packet, 0, packet.length));
                }
            } catch (EOFException e) {
                callback.onError(ERROR_FORMAT, "file ends inside a packet: " + inputPath);
                return;
            } catch (IOException e) {
                callback.onError(ERROR_IO, e.getMessage());
                return;
            } catch (OpusException | io.github.jaredmdobson.concentus.OpusException e) {
                callback.onError(ERROR_DECODE, e.getMessage());
                return;
            }
            callback.onComplete(outputPath);
        }, "OpusManager-decodeFile").start();
    }

    public void release() {
        stopDecodeStream();
    }
}
