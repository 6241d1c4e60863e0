/*
 * Converts between epoch milliseconds, text in three fixed patterns and an EntityConversionTime
 * breakdown. Each call builds a new SimpleDateFormat with an English locale and the default time
 * zone. Parsing methods catch ParseException, print the trace and return values from the
 * Calendar's current time, so unparseable text yields now rather than an error.
 */
package com.bradelin.hdwificambrazil.view.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    public static final String FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMAT_TIME_1 = "yyyy_MM_dd_HH_mm_ss";
    private static final String FORMAT_TIME_P6S = "yyyyMMdd HH:mm:ss";

    /**
     * Expects yyyyMMdd HH:mm:ss, the same pattern formatP6SToString writes.
     */
    public static long formatP6SToMills(String timeString) {

        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(FORMAT_TIME_P6S, Locale.ENGLISH).parse(timeString));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar.getTimeInMillis();
    }

    public static String formatP6SToMillsByString(String timeString) {
        if (timeString == null) {
            return "";
        }

        // Rebuilds underscore-joined text such as getFormatTime1 output: six parts p0..p5 become
        // p0_p1_p2 p3:p4:p5, and any other part count gives an empty string.
        String[] parts = timeString.split("_");
        if ((parts != null) && (parts.length == 6)) {
            return parts[0] + "_" + parts[1] + "_" + parts[2] + " " + parts[3] + ":" + parts[4] + ":" + parts[5];
        }
        return "";
    }

    public static String formatP6SToString(long millis) {

        return new SimpleDateFormat(FORMAT_TIME_P6S, Locale.ENGLISH).format(Long.valueOf(millis));
    }

    public static EntityConversionTime getCurrentTimeEntity(String timeString) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(FORMAT_TIME, Locale.ENGLISH).parse(timeString));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        EntityConversionTime entityConversionTime = new EntityConversionTime();
        calendar.get(1);
        // Calendar field numbers: 1 year, 2 zero-based month, 5 day of month, 11 hour of day, 12
        // minute, 13 second, 7 day of week.
        entityConversionTime.setYear(calendar.get(1));
        entityConversionTime.setMonth(1 + calendar.get(2));
        entityConversionTime.setDayOfMonth(calendar.get(5));
        entityConversionTime.setHourOfDay(calendar.get(11));
        entityConversionTime.setMinute(calendar.get(12));
        entityConversionTime.setSecond(calendar.get(13));
        // Day of week is shifted by one, so Sunday (1) is stored as 2.
        entityConversionTime.setWeek(1 + calendar.get(7));

        // Month length from the 1-based month: 31 for months 1, 3, 5, 7, 8, 10 and 12, February 28
        // or 29 by leap year, 30 otherwise.
        int monthAllDay = entityConversionTime.getMonth();
        if (monthAllDay == 1 || monthAllDay == 3 || monthAllDay == 5 || monthAllDay == 7 || monthAllDay == 8 || monthAllDay == 10 || monthAllDay == 12) {
            monthAllDay = 31;
        } else if (monthAllDay == 2) {
            if (isLeapYear(entityConversionTime)) {
                monthAllDay = 29;
            } else {
                monthAllDay = 28;
            }

        } else monthAllDay = 30;
        entityConversionTime.setMonthAllDay(monthAllDay);

        // Quarter: months 1-3 give 1, 4-6 give 2, 7-9 give 3 and 10-12 give 4; for month 5 the
        // second test returns 2.
        if (entityConversionTime.getMonth() <= 3) {
            entityConversionTime.setFest(1);
            return entityConversionTime;
        }
        if (entityConversionTime.getMonth() <= 6) {
            entityConversionTime.setFest(2);
            return entityConversionTime;
        }
        if (entityConversionTime.getMonth() <= 9) {
            entityConversionTime.setFest(3);
            return entityConversionTime;
        }
        if (entityConversionTime.getMonth() <= 12) {
            entityConversionTime.setFest(4);
        }
        return entityConversionTime;
    }

    public static String getFormatTime1() {
        return new SimpleDateFormat(FORMAT_TIME_1, Locale.ENGLISH).format(new Date());
    }


    public static boolean isLeapYear(EntityConversionTime entityConversionTime) {
        int year = entityConversionTime.getYear();
        // Divisible by 4 except centuries, unless divisible by 400: 1900 gives false and 2000
        // gives true.
        return ((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0);
    }

    public static String long2String(long millis) {
        return new SimpleDateFormat(FORMAT_TIME, Locale.ENGLISH).format(Long.valueOf(millis));
    }

    /**
     * Same parse-or-now fallback as formatP6SToMills, with the pattern long2String writes.
     */
    public static long string2long(String timeString) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(FORMAT_TIME, Locale.ENGLISH).parse(timeString));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar.getTimeInMillis();
    }

}
