/*
 * Pairs a list of Boolean flags with a raw byte array, both mutable and stored by reference.
 */
package com.dravelio.glasses.conn.bean;

import com.dravelio.util.ByteUtils2;

import java.util.List;

public class CRPSupportTestInfo {
    /**
     * Declared as a raw List, so only the typed getter and setter fix the element type to Boolean.
     */
    public List list;
    public byte[] rawBytes;

    public CRPSupportTestInfo(List<Boolean> list, byte[] rawBytes) {
        this.list = list;
        this.rawBytes = rawBytes;
    }

    public List<Boolean> getList() {
        return list;
    }

    public byte[] getRawBytes() {
        return rawBytes;
    }

    public void setList(List<Boolean> list) {
        this.list = list;
    }

    public void setRawBytes(byte[] rawBytes) {
        this.rawBytes = rawBytes;
    }

    @Override
    public String toString() {
        // Renders the bytes with ByteUtils2.bytesToString, while the list uses its own toString.
        return "CRPSupportTestInfo{" +
                "list=" + list +
                ", rawBytes=" + ByteUtils2.bytesToString(rawBytes) +
                '}';
    }
}
