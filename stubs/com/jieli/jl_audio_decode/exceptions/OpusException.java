/*
 * Stand-in for the JieLi audio-decode library's OpusException (com.jieli.jl_audio_decode), thrown
 * when an OpusManager cannot be set up. Written from its callers, which only read getMessage().
 */
package com.jieli.jl_audio_decode.exceptions;

public class OpusException extends Exception {
    public OpusException(String message) {
        super(message);
    }
}
