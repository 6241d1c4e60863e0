package com.bradelin.hdwificambrazil.util;

import java.util.TimeZone;

/**
 * 时区工具类
 *
 */

public class TimeZoneUtils {
    public static String getCurrentTimeZone() {
        TimeZone timeZone = TimeZone.getDefault();
        // getRawOffset leaves out daylight-saving time, so the string shows standard time only.
        return createGmtOffsetString(true, true, timeZone.getRawOffset());
    }

    /**
     * Creates a string representation of the given time zone offset (such
     * as "GMT-08:00"). The given offset is a raw offset in milliseconds.
     *
     * @param includeGmt       Include "GMT" in the output text, e.g. "GMT‐08:00".
     * @param includeMinuteSep Include ":" in the output text, e.g. "‐08:00".
     * @param offsetMillis     The offset in milliseconds.
     * @return the created GMT-offset String.
     */
    public static String createGmtOffsetString(boolean includeGmt,
                                               boolean includeMinuteSep, int offsetMillis) {
        // Seconds within the offset are truncated. For example, -30600000 ms gives -510 minutes,
        // which becomes "GMT-08:30".
        int offsetMinutes = offsetMillis / 60000;
        char sign = '+';
        if (offsetMinutes < 0) {
            sign = '-';
            offsetMinutes = -offsetMinutes;
        }
        StringBuilder builder = new StringBuilder(9);
        if (includeGmt) {
            builder.append("GMT");
        }
        builder.append(sign);

        appendNumber(builder, 2, offsetMinutes / 60);
        if (includeMinuteSep) {
            builder.append(':');
        }
        appendNumber(builder, 2, offsetMinutes % 60);
        return builder.toString();
    }

    /**
     * Pads with leading zeros up to count digits; longer numbers are appended unchanged.
     */
    private static void appendNumber(StringBuilder builder, int count, int value) {
        String string = Integer.toString(value);
        for (int i = 0; i < count - string.length(); i++) {
            builder.append('0');
        }
        builder.append(string);
    }
}
