/*
 * Mutable holder of three byte values, color, size and type, with a toString that finishes through
 * LogFormatter.appendAndBuild.
 */
package com.dravelio.glasses.conn.bean;

import format.LogFormatter;

public class CRPSettingInfo {
    /**
     * Java bytes are signed, so a value above 127 reads back and prints as negative; for example,
     * 0xC8 shows as -56.
     */
    public byte color;
    public byte size;
    public byte type;

    public CRPSettingInfo(byte color, byte size, byte type) {
        this.color = color;
        this.size = size;
        this.type = type;
    }

    public byte getColor() {
        return color;
    }

    public byte getSize() {
        return size;
    }

    public byte getType() {
        return type;
    }

    public void setColor(byte color) {
        this.color = color;
    }

    public void setSize(byte size) {
        this.size = size;
    }

    public void setType(byte type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return LogFormatter.appendAndBuild(new StringBuilder("CRPSettingInfo{color=").append(color)
                .append(", size=").append(size)
                .append(", type="), type, '}');
    }
}
