/*
 * Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview, not served by any
 * registry): a dialog with one number wheel per field shown (year, month, day, hour, minute,
 * second). Submit hands the picked moment, kept inside the date range, to OnTimeSelectListener.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    /** The settings collected by TimePickerBuilder. */
    public static class Options {
        public Context context;
        public OnTimeSelectListener listener;
        public Calendar startDate;
        public Calendar endDate;
        public Calendar date;
        public boolean[] type = {true, true, true, true, true, true};
        public String title;
        public int titleColor;
        public int submitColor;
        public int cancelColor;
        public int titleBgColor;
    }

    private final Options options;
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private final Dialog dialog;

    public TimePickerView(Options options) {
        this.options = options;
        Context context = options.context;
        dialog = new Dialog(context);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(options.titleBgColor);
        Button cancel = button(context, android.R.string.cancel, options.cancelColor);
        TextView title = new TextView(context);
        title.setText(options.title);
        title.setTextColor(options.titleColor);
        title.setGravity(Gravity.CENTER);
        Button submit = button(context, android.R.string.ok, options.submitColor);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        // Only the year wheel follows the date range here, and the day wheel keeps 1..31 for every
        // month, with the day cut to the month's length only at submit. The library's
        // TimePickerView instead narrows the day wheel to the chosen month's length and limits the
        // month and day wheels at the range's ends.
        int[][] ranges = {{yearOf(options.startDate, 1900), yearOf(options.endDate, 2100)}, {1, 12}, {1, 31},
                {0, 23}, {0, 59}, {0, 59}};
        for (int i = 0; i < FIELDS.length; i++) {
            wheels[i] = new NumberPicker(context);
            wheels[i].setMinValue(ranges[i][0]);
            wheels[i].setMaxValue(ranges[i][1]);
            wheels[i].setVisibility(options.type[i] ? View.VISIBLE : View.GONE);
            row.addView(wheels[i]);
        }
        root.addView(row);
        dialog.setContentView(root);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                TimePickerView.this.options.listener.onTimeSelect(picked().getTime(), v);
            }
        });
    }

    private static Button button(Context context, int text, int color) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(color);
        button.setBackground(null);
        return button;
    }

    private static int yearOf(Calendar calendar, int otherwise) {
        return calendar == null ? otherwise : calendar.get(Calendar.YEAR);
    }

    /** The wheels' moment; a day past the month's end becomes its last day. */
    private Calendar picked() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1,
                wheels[3].getValue(), wheels[4].getValue(), wheels[5].getValue());
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(wheels[2].getValue(),
                calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        keepDayInRange(calendar);
        return calendar;
    }

    /** Moves the day back inside the range, keeping the time of day. */
    private void keepDayInRange(Calendar calendar) {
        Calendar bound = null;
        if (options.startDate != null && dayOf(calendar) < dayOf(options.startDate)) {
            bound = options.startDate;
        } else if (options.endDate != null && dayOf(calendar) > dayOf(options.endDate)) {
            bound = options.endDate;
        }
        if (bound != null) {
            calendar.set(bound.get(Calendar.YEAR), bound.get(Calendar.MONTH), bound.get(Calendar.DAY_OF_MONTH));
        }
    }

    private static int dayOf(Calendar calendar) {
        return calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /** Opens the picker on the date set with setDate (now when none was set). */
    public void show() {
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        for (int i = 0; i < FIELDS.length; i++) {
            wheels[i].setValue(date.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0));
        }
        dialog.show();
    }
}
