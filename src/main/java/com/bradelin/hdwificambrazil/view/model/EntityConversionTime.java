/*
 * Plain holder for a broken-down date and time, filled by TimeUtils.getCurrentTimeEntity; it
 * validates and computes nothing itself.
 */
package com.bradelin.hdwificambrazil.view.model;

/**
 * As filled by TimeUtils, fest is the quarter from 1 to 4 and monthAllDay is the month's length in
 * days, from 28 to 31.
 */
public class EntityConversionTime {
    private int dayOfMonth;
    //季节
    private int fest;
    private int hourOfDay;
    private int minute;
    /**
     * 1-based: January is 1, unlike Calendar's zero-based month.
     */
    private int month;
    //月份对应的天数
    private int monthAllDay;
    private int second;
    /**
     * Calendar's day of week plus one, so Sunday is 2 and Saturday is 8.
     */
    private int week;
    /**
     * Calendar year, read by TimeUtils.isLeapYear.
     */
    private int year;

    public int getDayOfMonth() {
        return this.dayOfMonth;
    }

    public int getFest() {
        return this.fest;
    }

    public int getHourOfDay() {
        return this.hourOfDay;
    }

    public int getMinute() {
        return this.minute;
    }

    public int getMonth() {
        return this.month;
    }

    public int getMonthAllDay() {
        return this.monthAllDay;
    }

    public int getSecond() {
        return this.second;
    }

    public int getWeek() {
        return this.week;
    }

    public int getYear() {
        return this.year;
    }

    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public void setFest(int fest) {
        this.fest = fest;
    }

    public void setHourOfDay(int hourOfDay) {
        this.hourOfDay = hourOfDay;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setMonthAllDay(int monthAllDay) {
        this.monthAllDay = monthAllDay;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
