/*
 * A bottom-anchored dialog with six wheel columns that edits a time in one of two forms. TYPE_DATE
 * edits a date-time string shaped yyyyMMdd'T'HHmmss. TYPE_WEEK edits month, week of month,
 * weekday, hour, minute and second as one dash-separated string. The constructor parses the given
 * string into realTimeData. onCreate then binds the wheels in column order, builds each column's
 * label list and preselects each wheel from realTimeData. Every selection updates one slot of
 * realTimeData and reports the whole rebuilt string to the listener straight away.
 */
package com.bradelin.hdwificambrazil.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.util.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * DST时钟比较特殊,需要单独把每个wheel拆分
 */

public class DSTDialog extends Dialog {

    /**
     * The type decides both the string format parsed in the constructor and the one reported back.
     */
    public final static int TYPE_DATE = 1;
    public final static int TYPE_WEEK = 2;

    private TextView tv_dst_one, tv_dst_two, tv_dst_three, tv_dst_four, tv_dst_five, tv_dst_six;
    private WheelView wheel_dst_one, wheel_dst_two, wheel_dst_three, wheel_dst_four, wheel_dst_five, wheel_dst_six;
    private List<String> weekMonthColumnNames;
    private List<String> weekWeekInMonthColumnNames;
    private List<String> weekWeekDayColumnNames;
    private List<String> hours;
    private List<String> minuts;
    private List<String> seconds;
    /**
     * Filled in onCreate in column order one to six; initNTPWheelView pairs wheel i with
     * columns[i].
     */
    private List<WheelView> wheelViews = new ArrayList<>();
    /**
     * Holds the current value of each column as an unpadded decimal string; in week mode the slots
     * hold month (1-12), week of month (1-5), weekday (0-6 counted from the first weekday label),
     * hour, minute and second.
     */
    private String[] realTimeData = new String[6];   //年,月,日,时,分,秒
    private int type;
    private OnDataResultListener onDataResultListener;
    private List<String> dateYears;
    private List<String> dateMonths;
    /**
     * In date mode this same list object is handed to the day wheel, so changeDateMonth refills it
     * in place rather than replacing it.
     */
    private List<String> dateDays = new ArrayList<>();

    public DSTDialog(@NonNull Context context, int type, String date) {
        super(context);
        this.type = type;
        // Parsing happens before onCreate because initArrays needs realTimeData[1] for the day
        // count and getCurrentIndex needs every slot.
        initRealData(date);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dst);
        tv_dst_one = (TextView) findViewById(R.id.tv_dst_one);
        tv_dst_two = (TextView) findViewById(R.id.tv_dst_two);
        tv_dst_three = (TextView) findViewById(R.id.tv_dst_three);
        tv_dst_four = (TextView) findViewById(R.id.tv_dst_four);
        tv_dst_five = (TextView) findViewById(R.id.tv_dst_five);
        tv_dst_six = (TextView) findViewById(R.id.tv_dst_six);
        wheel_dst_one = (WheelView) findViewById(R.id.wheel_dst_one);
        wheel_dst_two = (WheelView) findViewById(R.id.wheel_dst_two);
        wheel_dst_three = (WheelView) findViewById(R.id.wheel_dst_three);
        wheel_dst_four = (WheelView) findViewById(R.id.wheel_dst_four);
        wheel_dst_five = (WheelView) findViewById(R.id.wheel_dst_five);
        wheel_dst_six = (WheelView) findViewById(R.id.wheel_dst_six);
        wheelViews.add(wheel_dst_one);
        wheelViews.add(wheel_dst_two);
        wheelViews.add(wheel_dst_three);
        wheelViews.add(wheel_dst_four);
        wheelViews.add(wheel_dst_five);
        wheelViews.add(wheel_dst_six);
        // Anchors the dialog to the bottom edge with zero offset and margins over a transparent
        // background.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.y = 0;  // 新位置Y坐标
        wlp.horizontalMargin = 0;
        wlp.verticalMargin = 0;
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
        initData();
    }

    private void initData() {
        initArrays();
        if (type == TYPE_DATE) {
            tv_dst_one.setText(getString(R.string.dev_timing_year));
            tv_dst_two.setText(getString(R.string.dev_timing_month));
            tv_dst_three.setText(getString(R.string.dev_timing_day));
            tv_dst_four.setText(getString(R.string.dev_timing_hour));
            tv_dst_five.setText(getString(R.string.dev_timing_minute));
            tv_dst_six.setText(getString(R.string.dev_timing_sec));

            initNTPWheelView(dateYears, dateMonths, dateDays, hours, minuts, seconds);
        }
        else if (type == TYPE_WEEK) {
            // In week mode the first three labels keep whatever text the layout gives them.
            tv_dst_four.setText(getString(R.string.dev_timing_hour));
            tv_dst_five.setText(getString(R.string.dev_timing_minute));
            tv_dst_six.setText(getString(R.string.dev_timing_sec));
            initNTPWheelView(weekMonthColumnNames, weekWeekInMonthColumnNames, weekWeekDayColumnNames, hours, minuts, seconds);
        }
    }

    private void initArrays() {
        // 数据格式初始化
        hours = new ArrayList<>();
        // Hours run 0-23 and minutes and seconds 0-59, all unpadded, so list index equals value;
        // getCurrentIndex relies on that.
        for (int i = 0; i < 24; i++) {
            hours.add (i + "");
        }
        seconds = new ArrayList<>();
        minuts = new ArrayList<>();

        for (int j = 0; j < 60; j++) {
            seconds.add (j + "");
            minuts.add (j + "");
        }



        if (type == DSTDialog.TYPE_WEEK) {
            weekMonthColumnNames = Arrays.asList(getString(R.string.January), getString(R.string.February), getString(R.string.March),
                    getString(R.string.April), getString(R.string.May), getString(R.string.June), getString(R.string.July),
                    getString(R.string.August), getString(R.string.September), getString(R.string.October),
                    getString(R.string.November), getString(R.string.December));
            weekWeekDayColumnNames = Arrays.asList(getString(R.string.Sun), getString(R.string.Mon), getString(R.string.Tue),
                    getString(R.string.Wed), getString(R.string.Thu), getString(R.string.Fri), getString(R.string.Sat));
            weekWeekInMonthColumnNames = Arrays.asList(
                    getString(R.string.dev_time_DST_week_1), getString(R.string.dev_time_DST_week_2),
                    getString(R.string.dev_time_DST_week_3), getString(R.string.dev_time_DST_week_4),
                    getString(R.string.dev_time_DST_week_5));
        }
        if (type == DSTDialog.TYPE_DATE) {
            dateYears = new ArrayList<>();
            // Years run from 1900 to nine years past the current one, since the bound is
            // exclusive, so a year's index is the year minus 1900.
            int time = Calendar.getInstance().get(Calendar.YEAR) + 10; // 未来日期多生成10年
            for (int i = 1900; i < time; i++) {
                dateYears.add(i + "");
            }
            dateMonths = new ArrayList<>();
            for (int i = 1; i <= 12; i++) {
                dateMonths.add(i + "");
            }
            // The day list length follows the parsed month, so the day wheel starts with the right
            // count.
            dateDays = getDayCountInMonth(realTimeData[1]);
        }
    }

    private List<String> getDayCountInMonth(String monthString) {
        // The month string is 1-based; one is subtracted before DateUtils gives the count, and the
        // days are listed from 1 to that count.
        int dayCount = DateUtils.getDayCountByMonth(Integer.parseInt(monthString) - 1);
        List<String> days = new ArrayList<>();
        for (int i = 1; i <= dayCount; i++)
            days.add(i + "");
        return days;
    }

    /**
     * 同时设置多个Wheel
     */
    private void initNTPWheelView(List<String>... columns) {
        // 检查参数
        if (columns == null || wheelViews.size() != columns.length)
            return;
        // Reached only when exactly six columns match the six wheels; each wheel is cyclic and
        // starts at the position mapped from realTimeData.
        for (int i = 0; i < wheelViews.size(); i++) {
            WheelView wheelView = wheelViews.get(i);
            wheelView.setCyclic(true);
            wheelView.setAdapter(new ArrayWheelAdapter<>(columns[i]));
            wheelView.setCurrentItem(getCurrentIndex(i));
            // Copy of i for the listener, which needs to know which column fired.
            final int current = i;
            wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    // The label is looked up at selection time, so after dateDays is refilled the
                    // day wheel reads the new days.
                    String temp = columns[current].get(index);
                    if (type == TYPE_DATE) {
                        // Month changes go through changeDateMonth, which rebuilds the day wheel
                        // and reports on its own; hence the early return.
                        if (current == 1) {
                            changeDateMonth(temp);
                            return;
                        } else {
                            realTimeData[current] = temp;
                        }
                    } else if (type == TYPE_WEEK) {
                        // Week labels are mapped back to numbers; for example the third month
                        // label gives 3 and the second week label gives 2, while weekday has no
                        // +1, so the first weekday label gives 0.
                        if (current == 0) {
                            realTimeData[current] = (weekMonthColumnNames.indexOf(temp) + 1) + "";
                        } else if (current == 1) {
                            realTimeData[current] = (weekWeekInMonthColumnNames.indexOf(temp) + 1) + "";
                        } else if (current == 2) {
                            realTimeData[current] = weekWeekDayColumnNames.indexOf(temp) + "";
                        }
                        else {
                            realTimeData[current] = temp;
                        }
                    }
                    // Each selection reports the whole string, not only the changed column.
                    if (onDataResultListener != null)
                        onDataResultListener.dataResult(type == TYPE_DATE ? getDateString() : getDSTString(), type);
                }
            });
        }
    }

    /**
     * Rebuilds the day list for the new month and resets the day to 1, so a day such as 31 never
     * survives a switch to a shorter month.
     */
    private void changeDateMonth(String monthString) {
        List<String> days = getDayCountInMonth(monthString);
        dateDays.clear();
        dateDays.addAll(days);
        wheel_dst_three.setAdapter(new ArrayWheelAdapter<>(dateDays));
        wheel_dst_three.setCurrentItem(0);
        realTimeData[1] = monthString;
        realTimeData[2] = "1";
        if (onDataResultListener != null)
            onDataResultListener.dataResult(type == TYPE_DATE ? getDateString() : getDSTString(), type);
    }

    /**
     * Maps a realTimeData slot to a wheel position, the inverse of the selection mapping. In week
     * mode the month and the week number drop by 1 and the weekday is used as is. In date mode the
     * year is looked up in dateYears and the month and day drop by 1. Hour, minute and second are
     * used as is; for example, month 3 and day 5 give positions 2 and 4.
     */
    private int getCurrentIndex(int index) {
        if (type == DSTDialog.TYPE_WEEK) {
            if (index == 0) return Integer.parseInt(realTimeData[index]) - 1;
            else if (index == 1) return Integer.parseInt(realTimeData[index]) - 1;
            return Integer.parseInt(realTimeData[index]);
        } else if (type == DSTDialog.TYPE_DATE) {
            if (index == 0) return dateYears.indexOf(realTimeData[0]);
            else if (index == 1 || index == 2) return Integer.parseInt(realTimeData[index]) - 1;
            return Integer.parseInt(realTimeData[index]);
        }

        // Any other type starts every wheel at position 0.
        return 0;
    }

    /**
     * 日期格式:yyyyMMdd'T'HHmmss
     */
    private String getDateString() {
        // Zero-pads month, day, hour, minute and second to two digits; for example, slots 3, 5, 8,
        // 9 and 10 give 0305T080910 after the year.
        String dateStr = new StringBuilder()
                .append(realTimeData[0])
                .append((Integer.parseInt(realTimeData[1]) < 10 ? "0" + realTimeData[1] : realTimeData[1]))
                .append((Integer.parseInt(realTimeData[2]) < 10 ? "0" + realTimeData[2] : realTimeData[2]))
                .append("T")
                .append(Integer.parseInt(realTimeData[3]) < 10 ? "0" + realTimeData[3] : realTimeData[3])
                .append(Integer.parseInt(realTimeData[4]) < 10 ? "0" + realTimeData[4] : realTimeData[4])
                .append(Integer.parseInt(realTimeData[5]) < 10 ? "0" + realTimeData[5] : realTimeData[5])
                .toString();
        return dateStr;
    }
    /**
     * Joins the six slots unpadded with dashes, so 3, 2, 0, 2, 0 and 0 give 3-2-0-2-0-0, the same
     * form initRealData splits.
     */
    private String getDSTString() {
        String weekStr = new StringBuilder()
                .append(realTimeData[0])
                .append("-")
                .append(realTimeData[1])
                .append("-")
                .append(realTimeData[2])
                .append("-")
                .append(realTimeData[3])
                .append("-")
                .append(realTimeData[4])
                .append("-")
                .append(realTimeData[5])
                .toString();
        return weekStr;
    }

    /**
     * Resolves string resources through the dialog's context.
     */
    private String getString(int id) {
        return getContext().getString(id);
    }

    public interface OnDataResultListener {
        void dataResult(String data, int type);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public DSTDialog setOnDataResultListener(OnDataResultListener listener) {
        onDataResultListener = listener;
        return this;
    }


    /**
     * The string must match the type: date mode reads fixed positions on each side of 'T' (a
     * four-digit year, then two digits per field), and week mode expects six dash-separated parts.
     */
    private void initRealData(String date) {
        if (type == TYPE_DATE) {
            String[] dateStrings = date.split("T");
            // parseInt followed by concatenation drops leading zeros, turning 03 into 3 to match
            // the unpadded wheel labels.
            realTimeData[0] = Integer.parseInt(dateStrings[0].substring(0, 4)) + "";
            realTimeData[1] = Integer.parseInt(dateStrings[0].substring(4, 6)) + "";
            realTimeData[2] = Integer.parseInt(dateStrings[0].substring(6, 8)) + "";
            realTimeData[3] = Integer.parseInt(dateStrings[1].substring(0, 2)) + "";
            realTimeData[4] = Integer.parseInt(dateStrings[1].substring(2, 4)) + "";
            realTimeData[5] = Integer.parseInt(dateStrings[1].substring(4, 6)) + "";
        } else {
            String[] dateStrings = date.split("-");
            // Week parts are stored as given, so they must already be the numbers getCurrentIndex
            // expects.
            realTimeData[0] = dateStrings[0];
            realTimeData[1] = dateStrings[1];
            realTimeData[2] = dateStrings[2];
            realTimeData[3] = dateStrings[3];
            realTimeData[4] = dateStrings[4];
            realTimeData[5] = dateStrings[5];
        }
    }
}
