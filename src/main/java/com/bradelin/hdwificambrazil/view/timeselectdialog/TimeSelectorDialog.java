/*
 * Collects the title, show type, start date, minimum year and listener through setters, then
 * builds the pickers from them in onCreate. The setters must therefore run before the dialog is
 * first shown. OK formats the picked date, closes the dialog and calls the eight-argument
 * onReturnDate, with seconds and milliseconds as zero.
 */
package com.bradelin.hdwificambrazil.view.timeselectdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bradelin.hdwificambrazil.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a day (show type 3) or a day and time (other types), starting from the current date given
 * as "yyyy-MM-dd"; OK hands the choice to the DateListener.
 */
public class TimeSelectorDialog extends Dialog {
    private static final int TYPE_DATE = 3;

    private String title;
    private int showType;
    private String currentDate;
    private int startYear;
    private DateListener dateListener;

    public TimeSelectorDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time_selector);
        ((TextView) findViewById(R.id.time_selector_title)).setText(title);
        final DatePicker datePicker = (DatePicker) findViewById(R.id.time_selector_date);
        final TimePicker timePicker = (TimePicker) findViewById(R.id.time_selector_time);
        timePicker.setIs24HourView(true);
        timePicker.setVisibility(showType == TYPE_DATE ? View.GONE : View.VISIBLE);

        Calendar start = Calendar.getInstance();
        // The minimum date is 1 January of startYear; the time of day stays as now.
        start.set(startYear, Calendar.JANUARY, 1);
        datePicker.setMinDate(start.getTimeInMillis());
        Calendar current = Calendar.getInstance();
        if (currentDate != null) {
            try {
                // A Locale.US format parses ASCII digits whatever the device locale. Only the date
                // is read, so the time picker isn't preset from it.
                current.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(currentDate));
            } catch (ParseException e) {
                // an unreadable date starts the picker at today
            }
        }
        // Calendar and DatePicker both count months from 0, so the month passes over unchanged.
        datePicker.updateDate(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));

        findViewById(R.id.time_selector_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.time_selector_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = datePicker.getYear();
                // DatePicker months count from 0; adding 1 gives the 1-based month the listener
                // expects.
                int month = datePicker.getMonth() + 1;
                int day = datePicker.getDayOfMonth();
                // In date-only mode the hidden time picker is ignored and the time is 00:00.
                int hour = showType == TYPE_DATE ? 0 : timePicker.getCurrentHour();
                int minute = showType == TYPE_DATE ? 0 : timePicker.getCurrentMinute();
                // Zero padding fixes the widths: month 3, day 5, hour 9 and minute 7 give "-03-05
                // 09:07" after the four-digit year, or just the date part in type 3.
                String date = String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
                if (showType != TYPE_DATE) {
                    date += String.format(Locale.US, " %02d:%02d", hour, minute);
                }
                // The dialog is already closed when the listener runs.
                dismiss();
                if (dateListener != null) {
                    dateListener.onReturnDate(date, year, month, day, hour, minute, 0, 0);
                }
            }
        });
    }

    public void setTimeTitle(String title) {
        this.title = title;
    }

    public void setIsShowtype(int showType) {
        this.showType = showType;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }

    public void setDateListener(DateListener dateListener) {
        this.dateListener = dateListener;
    }
}
