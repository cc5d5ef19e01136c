/*
 * Holds a list of Boolean results and a list of raw byte arrays, both mutable raw-typed Lists
 * stored by reference.
 */
package com.dravelio.glasses.conn.bean;

import com.dravelio.util.ByteUtils2;

import java.util.List;

public class CRPTestResultInfo {
    public List list;
    public List rawList;

    public CRPTestResultInfo(List<Boolean> list, List<byte[]> rawList) {
        this.list = list;
        this.rawList = rawList;
    }

    public List<Boolean> getList() {
        return list;
    }

    public List<byte[]> getRawList() {
        return rawList;
    }

    public void setList(List<Boolean> list) {
        this.list = list;
    }

    public void setRawList(List<byte[]> rawList) {
        this.rawList = rawList;
    }

    @Override
    public String toString() {
        // Builds [a,b,...] with a comma only between entries; for example, two arrays give [x,y]
        // and an empty list gives []. rawList must be non-null here.
        StringBuilder rawStr = new StringBuilder("[");
        for (int i = 0; i < rawList.size(); i++) {
            // The cast is needed because rawList is a raw List, whose get returns Object.
            rawStr.append(ByteUtils2.bytesToString((byte[]) rawList.get(i)));
            if (i != rawList.size() - 1) {
                rawStr.append(",");
            }
        }
        rawStr.append("]");
        return "CRPTestResultInfo{" +
                "list=" + list +
                ", rawList=" + rawStr.toString() +
                '}';
    }
}
