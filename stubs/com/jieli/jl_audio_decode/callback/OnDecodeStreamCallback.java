/*
 * Stand-in for the JieLi audio-decode library's stream-decoding callback
 * (com.jieli.jl_audio_decode): between OpusManager.startDecodeStream and stopDecodeStream each
 * decoded Opus packet comes out as one PCM chunk through onDecodeStream.
 */
package com.jieli.jl_audio_decode.callback;

public interface OnDecodeStreamCallback {
    void onStart();

    void onDecodeStream(byte[] pcm);

    void onComplete(String outputPath);

    void onError(int code, String message);
}
