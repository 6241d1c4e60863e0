/*
 * Converts between epoch times and text through shared SimpleDateFormat instances held by the
 * TimeFormat enum, and builds countdown strings, date comparisons, day and age counts, and lists
 * of date fields. The helpers differ in units: some take milliseconds, others take seconds and
 * multiply by 1000 before formatting. Most formatting methods are static synchronized, so calls
 * through them take the class lock while they use a shared formatter. The CN_YYYY_MM_DD_HH_MM_SS
 * pattern is built from three resource strings read through ResourceUtils when the enum is first
 * loaded.
 */
package com.bradelin.hdwificambrazil.util;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.bradelin.hdwificambrazil.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class TimeUtils {
    private final static String TAG = "TimeUtils";

    /**
     * 获取当前时间
     *
     * @param format 时间格式
     */
    public static synchronized String getCurrentTimeStr(@NonNull TimeFormat format) {
        // Passes the current wall-clock time in milliseconds to getTimeStr.
        return getTimeStr(System.currentTimeMillis(), format);
    }

    public static synchronized String getTimeStr(long time, @NonNull TimeFormat format) {
        Date date = new Date(time);
        // Uses the formatter shared by the enum constant, under the class lock taken by this
        // synchronized method.
        String timeStr = format.getValue().format(date);
        return timeStr;
    }

    public static synchronized long getTimeLong(String time, @NonNull TimeFormat format) {
        // Stays 0L if parsing throws, which includes a null or unparseable string, so a failure
        // gives the epoch and callers cannot tell it from a real epoch time.
        long time_long = 0L;
        try {
            Date date = format.getValue().parse(time);
            time_long = date.getTime();
            return time_long;
        } catch (Exception e) {
            return time_long;
        }

    }

    public static synchronized Calendar getCalendar(String time, @NonNull TimeFormat format) {
        // A string that fails to parse gives a Calendar set to epoch 0, not an exception.
        return getCalendar(getTimeLong(time, format));
    }

    public static synchronized Calendar getCalendar(long time) {
        // Uses the default time zone and locale.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        return c;
    }

    /**
     * Takes milliseconds and leaves out zero units, e.g. 3_725_000 gives hour 1, min 2, sec 5 and
     * "1小时2分5秒", while 3_605_000 gives "1小时5秒"; anything under 1000 ms, including negative input,
     * gives "".
     */
    public static String getDownCountStr(long time) {
        String downCount = "";
        long hour = time / (1000 * 60 * 60);
        if (hour > 0) {
            downCount = hour + "小时";
        } else {
            // A negative time can give a non-zero negative hour; resetting it to 0 keeps the
            // minute step working on the raw value.
            hour = 0;
        }
        long min = (time - hour * (1000 * 60 * 60)) / (1000 * 60);
        if (min > 0) {
            downCount = downCount + min + "分";
        } else {
            min = 0;
        }
        long sec = (time - hour * (1000 * 60 * 60) - min * (1000 * 60)) / (1000);
        if (sec > 0) {
            downCount = downCount + sec + "秒";
        }
        return downCount;
    }

    /**
     * Takes milliseconds. Hours are unpadded and left out when zero, while minutes and seconds are
     * always two digits, e.g. 3_725_000 gives "1:02:05", 65_000 gives "01:05" and 0 gives "00:00".
     */
    public static String getDownCount(long time) {
        StringBuffer downCount = new StringBuffer();
        long hour = time / (1000 * 60 * 60);
        if (hour > 0) {
            downCount.append(hour);
            downCount.append(":");
        } else {
            hour = 0;
        }
        long min = (time - hour * (1000 * 60 * 60)) / (1000 * 60);
        if (min > 0) {
            if (min < 10) {
                downCount.append("0");
                downCount.append(min);
                downCount.append(":");
            } else {
                downCount.append(min);
                downCount.append(":");
            }
        } else {
            downCount.append("00");
            downCount.append(":");
            min = 0;
        }
        long sec = (time - hour * (1000 * 60 * 60) - min * (1000 * 60)) / (1000);
        if (sec > 0) {
            if (sec < 10) {
                downCount.append("0");
                downCount.append(sec);
            } else {
                downCount.append(sec);
            }
        } else {
            downCount.append("00");
        }
        return downCount.toString();
    }

    //yyyy-MM-dd HH:mm
    public static synchronized String getYYYY_MM_DD_HH_MM(long daletime) {
        // Takes milliseconds, unlike the sibling helpers below, which take seconds.
        return TimeFormat.YYYY_MM_DD_HH_MM.getValue().format(daletime);
    }

    //MM-dd HH:mm
    public static synchronized String getMMDDHHMM(long daletime) {
        // Takes seconds, so 1 becomes 1000 ms before formatting.
        return TimeFormat.MM_DD_HH_MM.getValue().format(daletime * 1000);
    }

    //MM-dd HH:mm:ss
    public static synchronized String getMMDDHHMMSS(long daletime) {
        return TimeFormat.MM_DD_HH_MM_SS.getValue().format(daletime * 1000);
    }

    //yyyy-MM-dd
    public static synchronized String getYYYY_MM_DD(long daletime) {
        return TimeFormat.YYYY_MM_DD.getValue().format(daletime * 1000);
    }

    //yyyy-MM-dd HH:mm:ss
    public static synchronized String getYYYY_MM_DD_HH_MM_SS(long daletime) {
        return TimeFormat.YYYY_MM_DD_HH_MM_SS.getValue().format(daletime * 1000);
    }

    /**
     * Same pattern as getYYYY_MM_DD_HH_MM_SS but takes milliseconds, with no scaling.
     */
    public static synchronized String getYYYY_MM_DD_HH_MM_SS_22(long daletime) {
        return TimeFormat.YYYY_MM_DD_HH_MM_SS.getValue().format(daletime);
    }

    //yyyyMMddHHmm
    public static synchronized String getCNYYYYMMDDHHMM(long daletime) {
        return TimeFormat.CNYYYYMMDDHHMM.getValue().format(daletime * 1000);
    }

    //yyyyMMddHHmmss
    public static synchronized String getCNYYYYMMDDHHMMSS(long daletime) {
        return TimeFormat.CNYYYYMMDDHHMMSS.getValue().format(daletime * 1000);
    }

    /**
     * 获取中文时间
     *
     * @param time 毫秒
     * @return 时间
     */
    public static synchronized String CN_YYYY_MM_DD_HH_MM_SS(long time) {
        // Negative input gives "" instead of a date before the epoch.
        if (time < 0) return "";
        return TimeFormat.CN_YYYY_MM_DD_HH_MM_SS.getValue().format(time);
    }

    /**
     * 按日期（yyyy-MM-dd）比较 test_time 与 当前时间的大小
     *
     * @param test_time
     * @return test_time < 当前时间     返回  > 0
     * test_time > 当前时间     返回  < 0
     * test_time = 当前时间     返回  = 0
     */
    public static int isPastDate(long test_time) {

        // Both sides are fixed-width, zero-padded yyyy-MM-dd strings, so for four-digit years
        // String.compareTo orders them like the dates. Only the sign of the result matters; its
        // size is not a number of days.
        String current_time = getCurrentTimeStr(TimeFormat.YYYY_MM_DD);

        String test_str_time = getTimeStr(test_time, TimeFormat.YYYY_MM_DD);

        return current_time.compareTo(test_str_time);
    }

    /**
     * 计算时间差
     *
     * @param endTime 结束的时间秒数
     * @return 当前时间与 endTime 之差的分钟部分加 1；endTime <= 0 时返回 -1
     */
    public static synchronized long getTimeInterval(long endTime) {
        long times = 0;
        if (endTime <= 0) {
            return -1;
        }

        // endTime is in seconds.
        Date endDate = new Date(endTime * 1000);
        long currentTime = System.currentTimeMillis();
        // Formatting to second precision and parsing back drops the milliseconds from both times
        // before they are subtracted.
        String startText = TimeUtils.TimeFormat.YYYY_MM_DD_HH_MM_SS.getValue().format(new Date(currentTime));
        String endText = TimeUtils.TimeFormat.YYYY_MM_DD_HH_MM_SS.getValue().format(endDate);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date startDate = simpleDateFormat.parse(startText);
            Date endDate2 = simpleDateFormat.parse(endText);
            // Positive when the end time lies in the past. Later divisions truncate toward zero,
            // so a negative diff gives a negative minute count.
            long diff = startDate.getTime() - endDate2.getTime();
            long day = diff / (1000 * 60 * 60 * 24);
            diff = diff - day * (1000 * 60 * 60 * 24);
            long hour = diff / (1000 * 60 * 60);
            diff = diff - hour * (1000 * 60 * 60);
            // Only the minutes left after whole days and hours are removed reach the result, e.g.
            // a diff of 5_400_000 ms gives day 0, hour 1, min 30, and the method returns 31.
            long min = diff / (1000 * 60);
            String shows = day + "天" + hour + "小时" + min + "分";
            times = min + 1;
            return times;
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure returns 0.
            return times;
        }
    }

    public static String formatData(String dateFormat, long timeStamp) {
        String result = "";
        // Zero seconds gives "" instead of the epoch.
        if (timeStamp == 0) {
            return "";
        }
        // A new formatter on each call, so no lock is needed. An invalid pattern makes the
        // constructor throw IllegalArgumentException.
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        result = format.format(new Date(timeStamp * 1000));
        return result;
    }

    public static boolean isYesterday(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar temp = Calendar.getInstance();
        now.setTime(new Date(System.currentTimeMillis()));
        temp.setTime(date);
        // Returns true only when both dates fall in the same calendar year and the date's
        // day-of-year is exactly one less than today's, so the last day of the previous year does
        // not count.
        if (temp.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            if (temp.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR) == -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 计算两个日期之间相差的天数
     * <p>
     * date1
     * 第一个日期
     * date2
     * 第二个日期
     */
    public static int daysBetween(long date1, long date2) {
        LogUtil.e("计算两个日期之间相差的天数:" + date1 + "--" + date2);
        // Inputs are seconds and the division truncates toward zero, e.g. 172_800 gives 2 and
        // 86_399 gives 0. A quotient outside the int range makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(String.valueOf((date2 - date1) / 86400L));
    }

    public static int getAge(long unix) throws Exception {
        Calendar cal = Calendar.getInstance();
        // unix is in seconds.
        Date date = new Date(unix * 1000);
        if (cal.before(date)) {
            throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");
        }
        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH) + 1;
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
        cal.setTime(date);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH) + 1;
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
        int age = yearNow - yearBirth;
        // Subtracts one year when this year's birthday is still ahead, e.g. birth month 5 day 20
        // and today month 5 day 19 lowers the age by one.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) age--;
            } else {
                age--;
            }
        }
        System.out.println("age:" + age);
        return age;
    }

    public static long getStringToDate(String dateString, String pattern) {
        // Starts as the current time, so a pattern or text that fails to parse returns now in
        // milliseconds, not an error value.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            date = sdf.parse(dateString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    public static List<String> getTimeListBylong(long time) {
        //"2016-10-31 20:00:00";
        List<String> timeList = new ArrayList<>();
        // Zero seconds gives an empty list, not the six fields.
        if (time == 0) {
            return timeList;
        }
        // time is in seconds.
        Calendar ca = TimeUtils.getCalendar(time * 1000);
        String mo = (ca.get(Calendar.MONTH) + 1) + "";
        String month = (ca.get(Calendar.MONTH) + 1) + "";
        if (mo.length() < 2) {
            month = "0" + mo;
        }

        String da = ca.get(Calendar.DATE) + "";
        String day = ca.get(Calendar.DATE) + "";
        if (da.length() < 2) {
            day = "0" + da;
        }

        String ho = ca.get(Calendar.HOUR_OF_DAY) + "";
        String hour = ca.get(Calendar.HOUR_OF_DAY) + "";
        if (ho.length() < 2) {
            hour = "0" + ho;
        }

        String mi = ca.get(Calendar.MINUTE) + "";
        String minute = ca.get(Calendar.MINUTE) + "";
        if (mi.length() < 2) {
            minute = "0" + mi;
        }

        String seco = ca.get(Calendar.SECOND) + "";
        String second = ca.get(Calendar.SECOND) + "";
        if (seco.length() < 2) {
            second = "0" + seco;
        }

        // The order is year, month, day, hour, minute, second. Every field except the year is
        // padded to two digits, so 9:05:03 gives "09", "05", "03".
        timeList.add(ca.get(Calendar.YEAR) + "");
        timeList.add(month);
        timeList.add(day);
        timeList.add(hour);
        timeList.add(minute);
        timeList.add(second);
        return timeList;
    }

    public static String formatP6SToString(long daletime) {
        // A new formatter with an English locale on each call; the input is milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.ENGLISH);
        return sdf.format(daletime);
    }

    /**
     * Each constant owns one SimpleDateFormat built when the enum loads. SimpleDateFormat keeps
     * mutable state, so concurrent use of one instance needs outside locking, which the
     * synchronized helpers provide through the class lock.
     */
    public enum TimeFormat {
        YYYY_MM_DD_HH_MM_SS(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)),
        CN_YYYY_MM_DD_HH_MM_SS(new SimpleDateFormat("yyyy"
                + ResourceUtils.getString(R.string.dev_timing_year)
                + "MM"
                + ResourceUtils.getString(R.string.dev_timing_month)
                + "dd"
                + ResourceUtils.getString(R.string.dev_timing_day)
                + " HH:mm:ss", Locale.CHINA)),
        CNYYYYMMDDHHMM(new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA)),
        CNYYYYMMDDHHMMSS(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)),
        CN_MM_DD_HH_MM(new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA)),
        CN_MM_DD_HH_MM_ZH(new SimpleDateFormat("MM年dd日 HH:mm", Locale.CHINA)),
        CN_MM_DD(new SimpleDateFormat("MM月dd日", Locale.CHINA)),
        YYYY_MM_DD(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)),
        YYYYpMMpDD(new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA)),
        MM_DD_HH_MM(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)),
        MM_DD_HH_MM_SS(new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA)),
        YYYY_MM_DD_HH_MM(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)),
        MM_DD(new SimpleDateFormat("MM-dd", Locale.CHINA)),
        HH_MM_SS(new SimpleDateFormat("HH:mm:ss", Locale.CHINA)),
        HH_MM(new SimpleDateFormat("HH:mm", Locale.CHINA));

        private TimeFormat(SimpleDateFormat s) {
            value = s;

        }

        SimpleDateFormat value = null;

        public SimpleDateFormat getValue() {
            return value;
        }


    }

    /**
     * The size of each unit in milliseconds; DAY is 86_400_000, which fits in the int constructor
     * argument.
     */
    public enum TimeType {
        MSEC(1),
        SEC(1000),
        MIN(1000 * 60),
        HOUR(1000 * 60 * 60),
        DAY(1000 * 60 * 60 * 24);

        private TimeType(int time) {
            this.time = time;
        }

        long time = 0L;

        public long getTime() {
            return time;
        }
    }

}
