package com.bradelin.hdwificambrazil.view.timeselectdialog;

/**
 * Receives the date picked in a TimeSelectorDialog; months count from 1.
 */
public interface DateListener {
    /**
     * TimeSelectorDialog calls only this variant, with seconds and milliseconds set to 0.
     */
    void onReturnDate(String date, int currentYear, int currentMonth, int currentDay, int currentHour,
                      int currentMinute, int currentSecond, int currentMillisecond);

    void onReturnDate(String date);
}
