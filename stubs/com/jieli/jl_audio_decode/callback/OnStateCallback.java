/*
 * Stand-in for the JieLi audio-decode library's file-decoding callback (com.jieli.jl_audio_decode):
 * OpusManager.decodeFile reports onStart, then onComplete with the PCM file's path or onError.
 */
package com.jieli.jl_audio_decode.callback;

public interface OnStateCallback {
    void onStart();

    void onComplete(String outputPath);

    void onError(int code, String message);
}
