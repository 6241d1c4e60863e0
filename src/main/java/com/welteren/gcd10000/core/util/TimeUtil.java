/*
 * Converts millisecond times between local time and UTC using the device's default time zone,
 * parses and formats date strings, and counts the days in a month.
 */
package com.welteren.gcd10000.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @description:时间计算的工具类
 */
public class TimeUtil {
    public static final int BASE_OFFSET = 0;

    /**
     * 将本地时间转为UTC时间 long
     *
     * @param time
     * @return UTC时间 long型
     */
    public static long toUtc(long time) {
        // getOffset at the given instant includes daylight saving. Example: in a zone eight hours
        // ahead the offset is 28,800,000 ms, which is subtracted here and added back by toLocal.
        long zoneOffset = Calendar.getInstance().getTimeZone().getOffset(time);
        return (time + BASE_OFFSET - zoneOffset);
    }

    /**
     * 将UTC时间转为本地时间
     *
     * @param time
     * @return 本地时间 long型
     */
    public static long toLocal(long time) {
        long zoneOffset = Calendar.getInstance().getTimeZone().getOffset(time);
        return (time - BASE_OFFSET + zoneOffset);
    }

    /**
     * 解析时间
     *
     * @param str
     * @return UTC 时间long
     */
    public static long parseTime(String str) {
        // Parsed in the default time zone; text that cannot be parsed gives 0, which cannot be
        // told apart from the epoch.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HHmmss");
        try {
            Date date = df.parse(str);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 返回指定月的天数
     *
     * @param year
     * @param month
     * @return
     */
    public static int daysInMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, (month - 1));
        cal.set(Calendar.DATE, 1);
        //从1号往回滚一天，得到当月最后一天
        cal.roll(Calendar.DATE, -1);
        // roll changes only the day field, so going back from day 1 wraps to the month's last day
        // without moving the month. The month argument is 1-based; February in a leap year gives
        // 29.
        return cal.get(Calendar.DATE);
    }


    /**
     * 格式化输出时间
     *
     * @param time UTC时间
     * @return
     */
    public static String formatTime(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(new Date(time));
        return dateString;
    }
}
