package com.bradelin.hdwificambrazil.util;

import java.util.Calendar;

public class DateUtils {

    /**
     * Number of days of a month of the current year; month counts from 0 (January).
     */
    public static int getDayCountByMonth(int month) {
        Calendar calendar = Calendar.getInstance();
        // Day 1 is set before the month so that a date such as 31 March does not roll over: 31
        // February would become 3 March and give 31 instead of 28 or 29.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month);
        // February gives 28 or 29, depending on the current year.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
