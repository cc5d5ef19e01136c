/*
 * Prepares time data for the device. adjustToGmt8 shifts a timestamp between the default zone and
 * GMT+8, and buildCurrentTime sends the current epoch seconds, the zone offset in minutes and the
 * user's 12- or 24-hour setting on module 2, op 3.
 */
package com.dravelio.protocol;

import android.text.format.DateFormat;

import com.dravelio.glasses.conn.protos.SetTimeInfo;
import com.dravelio.glasses.util.BleLog;
import com.dravelio.app.AppContext;

import java.util.Date;
import java.util.TimeZone;

/**
 * Time command builders (Module 2, op 3).
 */
public class TimeCommands {

    /**
     * Shifts a millisecond timestamp by the difference between the default zone's raw offset
     * and GMT+8, minus the DST savings when the default zone is in daylight time.
     */
    public static long adjustToGmt8(long timeMillis) {
        TimeZone defaultZone = TimeZone.getDefault();
        TimeZone gmt8Zone = TimeZone.getTimeZone("GMT+8");
        int defaultOffsetMs = defaultZone.getRawOffset();
        int defaultDaylightMs = defaultZone.getDSTSavings();
        boolean inDaylight = defaultZone.inDaylightTime(new Date(timeMillis));
        // With a default raw offset of +1 h, the difference to GMT+8 is -7 h, so 7 h are added; if
        // the default zone is in daylight time, its savings are then subtracted.
        long epochMillis = timeMillis - (defaultOffsetMs - gmt8Zone.getRawOffset());
        if (inDaylight) {
            epochMillis -= defaultDaylightMs;
        }
        return epochMillis;
    }

    public static byte[] buildCurrentTime() {
        int epochSeconds = (int) (System.currentTimeMillis() / 1000);
        // getOffset includes daylight saving, unlike the raw offset used above; +5:30 gives 330
        // minutes.
        int timeZoneMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        boolean use24H = DateFormat.is24HourFormat(AppContext.getContext());
        BleLog.i("sendCurrentTimeCmd, is24H = " + use24H);
        byte[] payload = SetTimeInfo.newBuilder()
                .setTimestamp(epochSeconds)
                .setTimezone(timeZoneMinutes)
                .setMode(use24H ? SetTimeInfo.TimeMode.Mode24H : SetTimeInfo.TimeMode.Mode12H)
                .build()
                .toByteArray();
        return PacketBuilder.buildPacketWithPayload(2, 3, payload);
    }
}
