/*
 * One alarm: id, on/off, repeat mode (0 once on the date, 127 daily, else a weekday mask), the date
 * of a one-off alarm, and the time of day.
 */
package com.dravelio.glasses.conn.bean;

import java.util.Date;

public class CRPAlarmInfo {
    private final int id;
    private final boolean enable;
    private final int repeatMode;
    private final Date date;
    private final int hour;
    private final int minute;

    public CRPAlarmInfo(int id, boolean enable, int repeatMode, Date date, int hour, int minute) {
        this.id = id;
        this.enable = enable;
        this.repeatMode = repeatMode;
        this.date = date;
        this.hour = hour;
        this.minute = minute;
    }

    public int getId() {
        return id;
    }

    public boolean isEnable() {
        return enable;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public Date getDate() {
        return date;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}
