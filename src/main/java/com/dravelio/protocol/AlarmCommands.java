/*
 * Packs a CRPAlarmInfo into module 9, op 1 packets whose first payload byte selects the action: 0
 * carries a full alarm record, while 1, 2 and 3 carry at most one more byte. The record layout is
 * id, enable flag, type, hour, minute, two date bytes and the repeat byte.
 */
package com.dravelio.protocol;

import com.dravelio.glasses.conn.bean.CRPAlarmInfo;
import com.dravelio.util.ByteUtils2;

import java.util.Calendar;

/**
 * Alarm command builders (Module 9).
 *
 * Contains the bit-packing of a {@link CRPAlarmInfo} into an 8-byte alarm record.
 */
public class AlarmCommands {

    public static final byte DEFAULT_TYPE = 4;

    public static final int BASE_YEAR = 2015;

    /** Module 9, op 1, payload {@code [0, 8-byte alarm record]}. */
    public static byte[] buildSetAlarm(CRPAlarmInfo alarmInfo) {
        byte[] payload = new byte[9];
        payload[0] = 0;

        byte[] alarmInfoBytes = new byte[8];
        alarmInfoBytes[0] = (byte) alarmInfo.getId();
        alarmInfoBytes[1] = (byte) (alarmInfo.isEnable() ? 1 : 0);

        int repeatMode = alarmInfo.getRepeatMode();
        int type;
        int dateValue = 0;
        // Repeat mode 0 yields type 0 and a packed date; 127 yields type 1 and any other value
        // type 2, both with date 0. With a null date the current date is packed. For example, year
        // offset 9, Calendar month index 2 and day 15 give (9<<12)+(3<<8)+15 = 37647.
        if (repeatMode == 0) {
            type = 0;
            Calendar calendar = Calendar.getInstance();
            if (alarmInfo.getDate() != null) {
                calendar.setTime(alarmInfo.getDate());
            }
            dateValue = ((calendar.get(Calendar.YEAR) - BASE_YEAR) << 12)
                    + ((calendar.get(Calendar.MONTH) + 1) << 8)
                    + calendar.get(Calendar.DAY_OF_MONTH);
        } else if (repeatMode == 127) {
            type = 1;
        } else {
            type = 2;
        }

        alarmInfoBytes[2] = (byte) type;
        // Hour and minute are cast straight to bytes, so they must lie in 0-255 to pass unchanged.
        alarmInfoBytes[3] = (byte) alarmInfo.getHour();
        alarmInfoBytes[4] = (byte) alarmInfo.getMinute();
        System.arraycopy(ByteUtils2.shortToBytes(dateValue), 0, alarmInfoBytes, 5, 2);
        // Repeat mode with the high bit set.
        alarmInfoBytes[7] = (byte) (repeatMode + 128);
        System.arraycopy(alarmInfoBytes, 0, payload, 1, 8);

        return PacketBuilder.buildPacketWithPayload(9, 1, payload);
    }

    /** Module 9, op 1, payload {@code [1, enable]}. */
    public static byte[] buildAlarmToggle(byte enable) {
        return PacketBuilder.buildPacketWithPayload(9, 1, new byte[]{1, enable});
    }

    /** Module 9, op 1, payload {@code [2]}. */
    public static byte[] buildAlarmDelete() {
        return PacketBuilder.buildPacketWithPayload(9, 1, new byte[]{2});
    }

    /** Module 9, op 1, payload {@code [3]}. */
    public static byte[] buildAlarmSync() {
        return PacketBuilder.buildPacketWithPayload(9, 1, new byte[]{3});
    }

}
