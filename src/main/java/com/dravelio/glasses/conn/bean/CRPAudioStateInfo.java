/*
 * Holds a mutable recording flag and an int duration; toString writes the first fields into a
 * StringBuilder and passes the last value and the closing brace to LogFormatter.appendAndBuild to
 * finish the text.
 */
package com.dravelio.glasses.conn.bean;

import format.LogFormatter;

public class CRPAudioStateInfo {
    public boolean recording;
    public int duration;

    public CRPAudioStateInfo(boolean recording, int duration) {
        this.recording = recording;
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    @Override
    public String toString() {
        return LogFormatter.appendAndBuild(new StringBuilder("CRPAudioStateInfo{recording=").append(recording)
                .append(", duration="), duration, '}');
    }
}
