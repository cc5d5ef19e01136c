/*
 * Groups a CRPHistoryDay with two Integer lists, one of charging states and one of voltages, all
 * mutable and held by reference.
 */
package com.dravelio.glasses.conn.bean;

import com.dravelio.glasses.conn.type.CRPHistoryDay;

import java.util.List;

/** 电池电压信息 */
public class CRPVoltageInfo {
    public CRPHistoryDay historyDay;
    /** 充电状态列表 */
    public List chargingArray;
    /** 电压列表 */
    public List voltageArray;

    /**
     * Both lists are stored as given, not copied; nothing ties their lengths together, so keeping
     * chargingArray and voltageArray index-aligned is up to the caller.
     */
    public CRPVoltageInfo(CRPHistoryDay historyDay, List<Integer> chargingArray, List<Integer> voltageArray) {
        this.historyDay = historyDay;
        this.chargingArray = chargingArray;
        this.voltageArray = voltageArray;
    }

    public List<Integer> getChargingArray() {
        return chargingArray;
    }

    public CRPHistoryDay getHistoryDay() {
        return historyDay;
    }

    public List<Integer> getVoltageArray() {
        return voltageArray;
    }

    public void setChargingArray(List<Integer> chargingArray) {
        this.chargingArray = chargingArray;
    }

    public void setHistoryDay(CRPHistoryDay historyDay) {
        this.historyDay = historyDay;
    }

    public void setVoltageArray(List<Integer> voltageArray) {
        this.voltageArray = voltageArray;
    }

    @Override
    public String toString() {
        // Uses the lists' and historyDay's own toString output; a null field prints as null.
        return "CRPVoltageInfo{" +
                "historyDay=" + historyDay +
                ", chargingArray=" + chargingArray +
                ", voltageArray=" + voltageArray +
                '}';
    }
}
