/*
 * Lets the user read and change a remote device's clock, time zone, NTP sync and daylight-saving
 * rules by exchanging XML documents through DevicesManage.cmd902. On load it requests the device's
 * Time and DST configuration, and only after the Time reply arrives does it request NTP.
 * resolveResult routes each reply by its root element name: it fills spinners and wheel pickers
 * and caches the raw device strings in timeSettingValues. Saving builds an XML body from the
 * current spinner and wheel positions and sends it as a PUT. Most spinners and wheels keep a
 * display list and a value list that must stay index-aligned.
 */
package com.bradelin.hdwificambrazil.setting.advanced;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.util.DateUtils;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.util.StringUtil;
import com.bradelin.hdwificambrazil.view.dialog.DSTDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Element;

/**
 * 时间设置 页面
 */
public class TimeSettingActivity extends BaseActivity {

    private RelativeLayout rl_date_area;
    private RelativeLayout rl_dst_area;
    private RelativeLayout rl_sync_phone_time;
    private RelativeLayout rl_ntp;
    private RelativeLayout rl_dist_params;
    private RelativeLayout rl_ntp_enable_content;
    private RelativeLayout rl_time_manual;

    private Spinner spinner_model_type;
    private Spinner spinner_ntp_sync_enable;
    private Spinner spinner_ntp_server;
    private Spinner spinner_ntp_sync_interval;
    private Spinner spinner_dist_enable;
    private Spinner spinner_dst_mode;
    private Spinner spinner_dst_interval;

    private TextView tv_system_time;
    private TextView tv_device_time_zone;
    private TextView tv_time_zone;
    private TextView tv_time_zone_manual;
    private TextView tv_manual_time;
    private TextView tv_dst_start_time;
    private TextView tv_dst_end_time;

    private WheelView wheelView;
    private WheelView wv_manual;

    /**
     * Caches raw device strings keyed by their XML tag names: DateTimeFormat, TimeFormat,
     * SystemTime, DateModeStart, DateModeStop, WeekModeStart and WeekModeStop. These are read back
     * when formatting labels and when building PUT bodies, so the keys must match the tag names
     * exactly.
     */
    private Map<String, String> timeSettingValues = new ConcurrentHashMap<>();
    /**
     * Holds the five manual date/time wheels in the order year, month, day, hour, minute.
     * initNTPWheelView(List...) pairs each wheel with the list at the same position, and its
     * listener treats position 1 as the month wheel.
     */
    private List<WheelView> wheelViews = new ArrayList<>();


    private WheelView wheel_dst_one;
    private WheelView wheel_dst_two;
    private WheelView wheel_dst_three;
    private WheelView wheel_dst_four;
    private WheelView wheel_dst_five;


    /**
     * 同步方式：1 手机，2 手动，3 NTP
     */
    private int modeType = 1;
    /**
     * 是否处于夏令时页面
     */
    private boolean isDST = false;

    /**
     * 时间同步方式
     */
    private List<String> dataModelNames;

    /**
     * Wire values for the sync-mode spinner; their order must match dataModelNames, because
     * selection positions index into both lists.
     */
    private List<String> dataModelValues = Arrays.asList("phone", "manual", "ntp");


    /**
     * 时区
     */
    private List<String> timeZoneCity;
    /**
     * Device offset strings, index-aligned with timeZoneCity (38 entries each). A wheel position
     * maps to an offset through this list, and a device offset maps back to a wheel position with
     * indexOf, so the two lists must keep the same order and length. Positive offsets are
     * zero-padded and negative ones are not, so lookups need the exact device spelling.
     */
    private List<String> timeZoneDx;

    /**
     * NTP / 夏令时参数设置
     */
    private List<String> serverAddress;
    /**
     * Shared display names for the NTP and DST enable spinners; position 0 pairs with "true" and
     * position 1 with "false" in ntpEnableValues and dstEnableValues.
     */
    private List<String> enableNames;
    private List<String> timeIntervalNames;
    private List<String> dstModelNames;
    private List<String> dstTimeDifferenceNames;
    /**
     * Daylight-saving shift in seconds, aligned with dstTimeDifferenceNames: 3600 pairs with the
     * 1-hour label and 7200 with the 2-hour label.
     */
    private List<String> dstTimeDifferenceValues = Arrays.asList("3600", "7200");
    private List<String> dstModelValues = Arrays.asList("date", "week");
    private List<String> ntpEnableValues = Arrays.asList("true", "false");
    private List<String> dstEnableValues = Arrays.asList("true", "false");
    /**
     * NTP sync intervals in hours, aligned one-to-one with the twelve timeIntervalNames labels.
     */
    private List<String> timeIntervalValues = Arrays.asList("1", "2", "3", "4", "5",
            "6", "7", "8", "9", "10", "11", "12");


    /**
     * 地区时间设置
     */
    private List<String> dateYears;
    private List<String> dateMonths;
    private List<String> dateDays;
    private List<String> hours;
    private List<String> minuts;
    private List<String> seconds;
    /**
     * Maps the month number used in week-mode DST strings, "1" to "12", to a localized month name
     * for formatWeekTime.
     */
    private Map<String, String> months = new HashMap<>();
    /**
     * Keys "0" to "6" run from Sunday to Saturday, matching the day-of-week field of week-mode DST
     * strings.
     */
    private Map<String, String> weekDays = new HashMap<>();
    /**
     * Maps the week-of-month field, "1" to "5", to a localized label.
     */
    private Map<String, String> weekInMonths = new HashMap<>();


    /**
     * Binds every view, puts the five manual wheels in wheelViews in year-month-day-hour-minute
     * order, then attaches listeners and builds the lookup lists. The listeners only read those
     * lists when they fire, so they can be attached before initVariables runs.
     */
    @Override
    public void initView() {

        setContentView(R.layout.activity_time_setting_v2);
        setTitle(R.string.dev_set_time);
        setLeftImageVisibility(View.VISIBLE);

        rl_date_area = findViewById(R.id.rl_date_area);
        spinner_model_type = findViewById(R.id.spinner_model_type);

        //同步手机时间
        rl_sync_phone_time = findViewById(R.id.rl_sync_phone_time);
        tv_device_time_zone = findViewById(R.id.tv_device_time_zone);
        tv_system_time = findViewById(R.id.tv_system_time);

        //NTP参数配置
        rl_ntp = findViewById(R.id.rl_ntp);

        spinner_ntp_sync_enable = findViewById(R.id.spinner_ntp_sync_enable);
        spinner_ntp_sync_interval = findViewById(R.id.spinner_ntp_sync_interval);
        spinner_ntp_server = findViewById(R.id.spinner_ntp_server);

        spinner_dist_enable = findViewById(R.id.spinner_dist_enable);
        spinner_dst_mode = findViewById(R.id.spinner_dst_mode);
        spinner_dst_interval = findViewById(R.id.spinner_dst_interval);

        tv_dst_start_time = findViewById(R.id.tv_dst_start_time);
        tv_dst_end_time = findViewById(R.id.tv_dst_end_time);

        rl_dst_area = findViewById(R.id.rl_dst_area);

        rl_ntp_enable_content = findViewById(R.id.rl_ntp_enable_content);
        rl_dist_params = findViewById(R.id.rl_dist_params);

        wheelView = findViewById(R.id.wheelView);
        tv_time_zone = findViewById(R.id.tv_time_zone);

        rl_time_manual = findViewById(R.id.rl_time_manual);
        tv_time_zone_manual = findViewById(R.id.tv_time_zone_manual);
        wv_manual = findViewById(R.id.wv_manual);

        wheel_dst_one = findViewById(R.id.wheel_dst_one);
        wheel_dst_two = findViewById(R.id.wheel_dst_two);
        wheel_dst_three = findViewById(R.id.wheel_dst_three);
        wheel_dst_four = findViewById(R.id.wheel_dst_four);
        wheel_dst_five = findViewById(R.id.wheel_dst_five);

        tv_manual_time = findViewById(R.id.tv_manual_time);

        //把控件添加进一个列表中
        wheelViews.add(wheel_dst_one);
        wheelViews.add(wheel_dst_two);
        wheelViews.add(wheel_dst_three);
        wheelViews.add(wheel_dst_four);
        wheelViews.add(wheel_dst_five);

        initListener();
        initVariables();
    }

    @Override
    public void initData() {
        // The device id is stored in the inherited did field and used by every cmd902 call on this
        // screen.
        did = getIntent().getStringExtra("did");
        // Only Time and DST are requested here. NTP is requested from resolveTimeResult, so
        // SystemTime and dateDays are set before the NTP reply builds the wheels that depend on
        // them.
        DevicesManage.getInstance().cmd902(did, "GET /System/Time", "");
        DevicesManage.getInstance().cmd902(did, "GET /System/DST", "");

        loadingDialog.showDialog();
    }

    /**
     * Wires the spinners and DST time labels. The mode spinner drives which panel is shown and
     * sets modeType. The enable spinners toggle their detail panels. The DST labels open a
     * DSTDialog whose result is written back into timeSettingValues.
     */
    private void initListener() {

        //时间同步方式
        spinner_model_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Maps the selected position to "phone", "manual" or "ntp". It shows only the
                // matching panel and sets modeType to 1, 2 or 3, which onSaveClick, getSystemTime
                // and getTimeZone use later.
                String modelValue = dataModelValues.get(spinner_model_type.getSelectedItemPosition());
                if ("phone".equals(modelValue)) {
                    rl_sync_phone_time.setVisibility(View.VISIBLE);
                    rl_ntp.setVisibility(View.GONE);
                    rl_time_manual.setVisibility(View.GONE);
                    modeType = 1;
                } else if ("manual".equals(modelValue)) {
                    rl_sync_phone_time.setVisibility(View.GONE);
                    rl_ntp.setVisibility(View.GONE);
                    rl_time_manual.setVisibility(View.VISIBLE);
                    modeType = 2;
                } else if ("ntp".equals(modelValue)) {
                    rl_sync_phone_time.setVisibility(View.GONE);
                    rl_ntp.setVisibility(View.VISIBLE);
                    rl_time_manual.setVisibility(View.GONE);
                    modeType = 3;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinner_ntp_sync_enable.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 0 is "true" and shows the NTP detail panel; position 1 is "false" and
                // hides it.
                String value = ntpEnableValues.get(position);
                boolean isOpen = value.equals("true");
                rl_ntp_enable_content.setVisibility(isOpen ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Works like the NTP enable spinner, but shows or hides the DST parameter panel.
        spinner_dist_enable.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String value = dstEnableValues.get(position);
                boolean isOpen = value.equals("true");
                rl_dist_params.setVisibility(isOpen ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //修改date、week的TextValue的值
        spinner_dst_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Switching between date and week mode re-renders both DST labels from the cached
                // device strings of the chosen mode. The strings of the other mode stay cached and
                // untouched.
                String temp = dstModelValues.get(position);
                boolean isDate = temp.equals("date");
                // Date-mode values use the SystemTime layout (yyyyMMddTHHmmss). Week-mode values
                // use the dash-separated month-week-day-hour-minute-second layout that
                // formatWeekTime parses.
                tv_dst_start_time.setText(isDate ? formatDateTime(timeSettingValues.get("DateModeStart"))
                        : formatWeekTime(timeSettingValues.get("WeekModeStart")));
                tv_dst_end_time.setText(isDate ? formatDateTime(timeSettingValues.get("DateModeStop"))
                        : formatWeekTime(timeSettingValues.get("WeekModeStop")));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        tv_dst_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.e("是date ? " + getDstModel());
                // Passes the current mode (1 for date, 2 for week) and the cached start value,
                // selected by getDstTimeData(1), so the dialog opens on the existing setting.
                DSTDialog dialog = new DSTDialog(TimeSettingActivity.this, getDstModel(), getDstTimeData(1));
                dialog.setOnDataResultListener(new DSTDialog.OnDataResultListener() {
                    @Override
                    public void dataResult(String content, int mode) {
                        LogUtil.e("content == " + content);
                        // The dialog reports which mode its content is in. The result is stored
                        // under that mode's key, so date and week start values are kept separately
                        // and both are sent by dstTime.
                        boolean isDate = mode == 1;
                        /**
                         * 更新TimeVaule的值
                         */
                        tv_dst_start_time.setText(mode == 1 ? formatDateTime(content) : formatWeekTime(content));
                        if (isDate) {
                            timeSettingValues.put("DateModeStart", content);
                        } else {
                            timeSettingValues.put("WeekModeStart", content);
                        }
                    }
                });
                dialog.show();
            }
        });

        tv_dst_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the start label, but getDstTimeData(2) supplies the cached stop
                // value and the result updates the Stop keys.
                DSTDialog dialog = new DSTDialog(TimeSettingActivity.this, getDstModel(), getDstTimeData(2));
                dialog.setOnDataResultListener(new DSTDialog.OnDataResultListener() {
                    @Override
                    public void dataResult(String content, int mode) {
                        boolean isDate = mode == 1;
                        tv_dst_end_time.setText(isDate ? formatDateTime(content) : formatWeekTime(content));
                        if (isDate) {
                            timeSettingValues.put("DateModeStop", content);
                        } else {
                            timeSettingValues.put("WeekModeStop", content);
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Dispatches a device reply by its root element name. Time, NTP and DST each have a handler,
     * and any other root is ignored.
     */
    @Override
    protected void resolveResult(Element element) {
        String level1NodeName = element.getName();
        if ("Time".equals(level1NodeName)) {
            resolveTimeResult(element);
        } else if ("NTP".equals(level1NodeName)) {
            resolveNTPResult(element);
        } else if ("DST".equals(level1NodeName)) {
            resloveDSTResult(element);
        }
    }

    /**
     * Fills the DST spinners from the reply and caches all four start/stop strings, which are
     * later used for labels, dialogs and the DST PUT. The panel is shown only when Enable is
     * exactly "true".
     */
    private void resloveDSTResult(Element level2DST) {
        String enable = level2DST.elementTextTrim("Enable");
        boolean isOpen = enable.equals("true");

        rl_dist_params.setVisibility(isOpen ? View.VISIBLE : View.GONE);

        //夏令时
        initSpinner(spinner_dist_enable, enableNames, dstEnableValues, enable);
        initSpinner(spinner_dst_mode, dstModelNames, dstModelValues, level2DST.elementTextTrim("Mode"));
        // TimeDifference is matched against the seconds values "3600" and "7200". Any other value
        // falls back to position 0, as initSpinnerIndex does.
        initSpinner(spinner_dst_interval, dstTimeDifferenceNames, dstTimeDifferenceValues, level2DST.elementTextTrim("TimeDifference"));

        timeSettingValues.put("DateModeStart", level2DST.elementTextTrim("DateModeStart"));
        timeSettingValues.put("DateModeStop", level2DST.elementTextTrim("DateModeStop"));
        timeSettingValues.put("WeekModeStart", level2DST.elementTextTrim("WeekModeStart"));
        timeSettingValues.put("WeekModeStop", level2DST.elementTextTrim("WeekModeStop"));

    }

    /**
     * Fills the NTP spinners, shows the device zone, and builds both time-zone wheels and the
     * manual date/time wheels. It runs after resolveTimeResult, because setWheelViewPosition reads
     * the cached SystemTime.
     */
    private void resolveNTPResult(Element level2NTP) {
        String enable = level2NTP.elementTextTrim("Enable");
        boolean isOpen = enable.equals("true");
        rl_ntp_enable_content.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        initSpinner(spinner_ntp_sync_enable, enableNames, ntpEnableValues, enable);
        // The server list is its own value list, so the ServerName reply is selected by an exact
        // host-name match, or position 0 if it is not in the list.
        initSpinner(spinner_ntp_server, serverAddress, serverAddress, level2NTP.elementTextTrim("ServerName"));
        initSpinner(spinner_ntp_sync_interval, timeIntervalNames, timeIntervalValues, level2NTP.elementTextTrim("TimeSyncInterval"));

        // Drops the first four characters, the same length as the "CST-" prefix that ntpTime
        // writes. For example, "CST-08:00:00" becomes "08:00:00" and "CST--5:00:00" becomes
        // "-5:00:00".
        String zone = level2NTP.elementTextTrim("TimeZone").substring(4);
        // Adds "+" only for non-negative offsets: "08:00:00" shows as "GMT+08:00:00" and
        // "-5:00:00" as "GMT-5:00:00".
        tv_device_time_zone.setText("GMT" + (zone.startsWith("-") ? "" : "+") + zone);

        //pickerVIew
        initNTPWheelView(zone);

        initManualWheelView(zone);

        // Five lists for the five wheels, in the same order as wheelViews: years, months, days
        // (sized from the SystemTime month), hours, minutes.
        initNTPWheelView(dateYears, dateMonths, dateDays, hours, minuts);
    }

    /**
     * Caches the format fields and SystemTime so syncPhoneTime can send the formats back
     * unchanged. It renders the device time and resets the mode spinner to phone whatever the
     * device reports.
     */
    private void resolveTimeResult(Element level2Time) {
        timeSettingValues.put("DateTimeFormat", level2Time.elementTextTrim("DateTimeFormat"));
        timeSettingValues.put("TimeFormat", level2Time.elementTextTrim("TimeFormat"));

        String time = level2Time.elementTextTrim("SystemTime");
        timeSettingValues.put("SystemTime", level2Time.elementTextTrim("SystemTime"));
        tv_system_time.setText(formatDateTime(time));

        initSpinner(spinner_model_type, dataModelNames, dataModelValues, "phone");

        // Takes characters 4–5 of the date part as the month, so "20180303T154845" gives "03" and
        // a 31-entry day list.
        dateDays = getDayCountInMonth(time.split("T")[0].substring(4, 6));

        //请求NTP配置
        DevicesManage.getInstance().cmd902(did, "GET /System/NTP", "");
    }


    /**
     * Builds the NTP time-zone wheel over timeZoneCity, starts it at the position of the device
     * offset, and updates the label with the aligned timeZoneDx entry on every scroll.
     */
    private void initNTPWheelView(String offset) {
        //这个是取的gmt-x的值到下标timeZoneCity的下标所以index顺序不可变更否则会初始化位置偏差
        int index = timeZoneDx.indexOf(offset);
        tv_time_zone.setText(getString(R.string.dev_timing_local) + "GMT" + offset);

        wheelView.setCyclic(true);
        wheelView.setAdapter(new ArrayWheelAdapter<>(timeZoneCity));
        wheelView.setCurrentItem(index);
        wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                tv_time_zone.setText(getString(R.string.dev_timing_local) + "GMT" + timeZoneDx.get(index));
            }
        });
    }

    /**
     * Same setup as initNTPWheelView(String), but for the manual panel's own zone wheel and label;
     * getTimeZone reads this wheel when modeType is 2.
     */
    private void initManualWheelView(String offset) {
        int index = timeZoneDx.indexOf(offset);
        tv_time_zone_manual.setText(getString(R.string.dev_timing_local) + "GMT" + offset);

        wv_manual.setCyclic(true);
        wv_manual.setAdapter(new ArrayWheelAdapter<String>(timeZoneCity));
        wv_manual.setCurrentItem(index);
        wv_manual.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                tv_time_zone_manual.setText(getString(R.string.dev_timing_local) + "GMT" + timeZoneDx.get(index));
            }
        });
    }

    /**
     * Shows names in the spinner, then selects the position whose entry in values equals
     * selectValue. This relies on names and values being index-aligned.
     */
    private void initSpinner(Spinner spinner, List<String> names, List<String> values, String selectValue) {

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                names);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);
        initSpinnerIndex(spinner, selectValue, values);
    }

    /**
     * A value missing from the list, including null, selects position 0 instead of leaving the
     * spinner unset.
     */
    private void initSpinnerIndex(Spinner spinner, String selectValue, List<String> values) {
        int index = values.indexOf(selectValue);
        if (index < 0) {
            index = 0;
        }
        spinner.setSelection(index);
    }

    /**
     * Shows the date/time panel and clears isDST, so onSaveClick saves by sync mode instead of
     * sending DST.
     */
    public void onDateClick(View view) {
        rl_date_area.setVisibility(View.VISIBLE);
        rl_dst_area.setVisibility(View.GONE);
        isDST = false;
    }

    /**
     * Shows the DST panel and sets isDST, so the next save sends only the DST document.
     */
    public void onDstClick(View view) {
        rl_date_area.setVisibility(View.GONE);
        rl_dst_area.setVisibility(View.VISIBLE);
        isDST = true;
    }

    /**
     * Time的SystemTime格式 = 20180303T154845
     */
    private String formatDateTime(String time) {
        // Splits on "T" and cuts fixed positions: "20180303T154845" gives "2018-03-03 15:48:45".
        // Input shorter than eight date digits or six time digits cannot be cut this way.
        String timeString = time.split("T")[0];
        String date = timeString.substring(0, 4) + "-" + timeString.substring(4, 6) + "-" + timeString.substring(6, 8);
        String timeString2 = time.split("T")[1];
        String time1 = timeString2.substring(0, 2) + ":" + timeString2.substring(2, 4) + ":" + timeString2.substring(4, 6);
        return (date + " " + time1);
    }

    /**
     * DST的WeekModeStart格式 = 5-5-2-6-24-10
     */
    private String formatWeekTime(String time) {

        // Example "5-5-2-6-24-10": month "5" gives the May label, week "5" gives the fifth-week
        // label, day "2" gives Tuesday, and 6, 24 and 10 become "06:24:10". The result is
        // "May-<week 5>-Tue 06:24:10".
        String[] items = time.split("-");
        //Mode 月
        String month = months.get(items[0]);
        //第几周
        String matchWeekInMonths = weekInMonths.get(items[1]);
        //DayOfWeek( 星期几)
        String weekDay = weekDays.get(items[2]);
        //时
        String hour = hours.get(hours.indexOf(items[3]));
        //分
        String minute = minuts.get(minuts.indexOf(items[4]));
        //秒
        String second = seconds.get(seconds.indexOf(items[5]));
        // Pads to two digits for display, for example "6" becomes "06"; values of 10 or more are
        // unchanged.
        hour = (Integer.parseInt(hour) < 10 ? "0" + hour : hour);
        minute = (Integer.parseInt(minute) < 10 ? "0" + minute : minute);
        second = (Integer.parseInt(second) < 10 ? "0" + second : second);
        return month + "-" + matchWeekInMonths + "-" + weekDay + " " + hour + ":" + minute + ":" + second;
    }

    /**
     * Converts the DST mode spinner to the dialog's mode code: 1 for "date", 2 for "week".
     */
    private int getDstModel() {
        String temp = dstModelValues.get(spinner_dst_mode.getSelectedItemPosition());
        return "date".equals(temp) ? 1 : 2;
    }

    /**
     * type 1 selects the start value and any other type the stop value, both taken from the mode
     * currently chosen in the spinner. The result is null if the DST reply has not been cached
     * yet.
     */
    private String getDstTimeData(int type) {
        String temp = dstModelValues.get(spinner_dst_mode.getSelectedItemPosition());
        boolean isStart = type == 1;
        if ("date".equals(temp)) {
            return isStart ? timeSettingValues.get("DateModeStart") : timeSettingValues.get("DateModeStop");
        } else {
            return isStart ? timeSettingValues.get("WeekModeStart") : timeSettingValues.get("WeekModeStop");
        }
    }

    /**
     * Runs only when exactly one list is given per wheel in wheelViews (five); otherwise nothing
     * is set up. It gives each wheel its list and a listener, then positions all wheels from
     * SystemTime.
     */
    private void initNTPWheelView(List<String>... loopView) {
        if (loopView == null || wheelViews.size() != loopView.length) {
            return;
        }

        for (int x = 0; x < wheelViews.size(); x++) {
            WheelView wheelView = wheelViews.get(x);
            wheelView.setCyclic(true);
            wheelView.setAdapter(new ArrayWheelAdapter<>(loopView[x]));
            // The loop index is copied into a final local so each anonymous listener remembers
            // which wheel it belongs to.
            final int wheelViewIndex = x;
            wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {

                    // Wheel 1 is the month wheel. Changing it rebuilds dateDays for that month and
                    // resets the day wheel to day 1, so a day such as 31 cannot carry over into a
                    // 30-day month.
                    if (wheelViewIndex == 1) {
                        String month = loopView[wheelViewIndex].get(index);
                        //切换月份的天数
                        dateDays = getDayCountInMonth(month);

                        wheel_dst_three.setAdapter(new ArrayWheelAdapter<String>(dateDays));
                        wheel_dst_three.setCurrentItem(0);
                    }

                    // Every wheel change refreshes the manual-time label, so it always shows the
                    // current wheel positions.
                    setManualTimeText();
                }
            });
        }

        setWheelViewPosition();
    }

    /**
     * Reads each wheel's current position through its backing list. It uses the dateDays field,
     * not the list the day wheel was first built with, because the month listener replaces both
     * together.
     */
    private void setManualTimeText() {

        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.dev_timing_time));
        sb.append(dateYears.get(wheel_dst_one.getCurrentItem())).append("-")
                .append(dateMonths.get(wheel_dst_two.getCurrentItem())).append("-")
                .append(dateDays.get(wheel_dst_three.getCurrentItem())).append(" ")
                .append(hours.get(wheel_dst_four.getCurrentItem())).append(":")
                .append(minuts.get(wheel_dst_five.getCurrentItem()));

        tv_manual_time.setText(sb.toString());
    }

    /**
     * SystemTime = 20180308T042345
     */
    private void setWheelViewPosition() {
        // Positions the manual wheels at the device's SystemTime. For "20180308T042345" it sets
        // year index 118 (2018 − 1900), month "3" at index 2, day "8" at index 7, hour "4" at
        // index 4 and minute "23" at index 23. With no cached time, the wheels keep their default
        // positions.
        String time = timeSettingValues.get("SystemTime");
        if (StringUtil.isEmpty(time)) {
            return;
        }
        String temps = time.split("T")[0];
        String year = temps.substring(0, 4);
        String month = temps.substring(4, 6);
        String day = temps.substring(6, 8);
        String tempt = time.split("T")[1];
        String hour = tempt.substring(0, 2);
        String minute = tempt.substring(2, 4);
        // 列表中的值不补零，先去掉前导零再查找
        wheel_dst_one.setCurrentItem(dateYears.indexOf(year));
        // Integer.parseInt removes the leading zero, so "03" becomes "3", which matches the
        // unpadded list entry.
        wheel_dst_two.setCurrentItem(dateMonths.indexOf(String.valueOf(Integer.parseInt(month))));
        wheel_dst_three.setCurrentItem(dateDays.indexOf(String.valueOf(Integer.parseInt(day))));
        wheel_dst_four.setCurrentItem(hours.indexOf(String.valueOf(Integer.parseInt(hour))));
        wheel_dst_five.setCurrentItem(minuts.indexOf(String.valueOf(Integer.parseInt(minute))));

        setManualTimeText();

    }

    /**
     * @param month
     * @return 当月每一天的列表
     */
    private List<String> getDayCountInMonth(String month) {
        // Converts the 1-based month to the 0-based index that DateUtils.getDayCountByMonth takes.
        // "03" becomes 2.
        int dayCountInOneMonth = DateUtils.getDayCountByMonth(Integer.parseInt(month) - 1);

        // Builds unpadded labels "1" to the month's day count, matching how setWheelViewPosition
        // and getSystemTime look days up.
        List<String> datas = new ArrayList<>();
        for (int index = 1; index <= dayCountInOneMonth; index++) {
            datas.add((index + ""));
        }
        return datas;
    }

    /**
     * The DST tab saves only DST. Otherwise modeType picks phone sync (1), manual (2, which sends
     * both Time and NTP) or NTP (3).
     */
    public void onSaveClick(View view) {
        //同步设备时间
        if (isDST) {
            dstTime();
        } else {
            if (modeType == 1) {
                syncPhoneTime();
            } else if (modeType == 2) {
                manualTime();
            } else if (modeType == 3) {
                ntpTime();
            }
        }
    }

    /**
     * @return 20180502T123456
     */
    private String getSystemTime() {

        // Builds the device's compact yyyyMMddTHHmmss form. Mode 1 uses the phone's current local
        // time, mode 2 the manual wheels, and any other mode returns an empty string.
        if (modeType == 1) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH 从 0 开始
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);

            StringBuilder temp = new StringBuilder();
            temp.append(year)
                    .append(isGt10(month))
                    .append(isGt10(day))
                    .append("T")
                    .append(isGt10(hour))
                    .append(isGt10(minute))
                    .append(isGt10(second));

            return temp.toString();

        } else if (modeType == 2) {
            // Wheel values are unpadded, so each is parsed and padded. Year 2018, month "5", day
            // "2", hour "12" and minute "34" give "20180502T123400". Seconds are always "00"
            // because there is no seconds wheel.
            StringBuilder temp = new StringBuilder();
            temp.append(dateYears.get(wheel_dst_one.getCurrentItem()))
                    .append(isGt10(Integer.parseInt(dateMonths.get(wheel_dst_two.getCurrentItem()))))
                    .append(isGt10(Integer.parseInt(dateDays.get(wheel_dst_three.getCurrentItem()))))
                    .append("T")
                    .append(isGt10(Integer.parseInt(hours.get(wheel_dst_four.getCurrentItem()))))
                    .append(isGt10(Integer.parseInt(minuts.get(wheel_dst_five.getCurrentItem()))))
                    .append("00");

            return temp.toString();
        }

        return "";

    }

    /**
     * Pads a non-negative value to at least two digits: 5 becomes "05", and 12 stays "12".
     */
    private String isGt10(int time) {
        if (time < 10) {
            return "0" + time;
        }

        return String.valueOf(time);

    }

    /**
     * Manual mode reads the zone from the manual panel's wheel. Every other mode reads the NTP
     * panel's wheel, and the position is mapped to an offset through timeZoneDx.
     */
    private String getTimeZone() {
        if (modeType == 2) {
            return timeZoneDx.get(wv_manual.getCurrentItem());
        } else {
            return timeZoneDx.get(wheelView.getCurrentItem());
        }
    }

    /**
     * Sends a Time document. The two format fields are echoed back as cached from the device, and
     * SystemTime comes from getSystemTime, so the time source depends on modeType.
     */
    private void syncPhoneTime() {
        String parentStartNode = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
        String startNode = "<Time Version=\"1.0\">";
        // Before the Time reply has been cached, these lookups return null and the text "null" is
        // sent.
        String formatNode = "   <DateTimeFormat>" + timeSettingValues.get("DateTimeFormat") + "</DateTimeFormat>";
        String timeFormat = "   <TimeFormat>" + timeSettingValues.get("TimeFormat") + "</TimeFormat>";
        String systemTime = "   <SystemTime>" + getSystemTime() + "</SystemTime>";
        String endNode = "</Time>";

        StringBuilder params = new StringBuilder();

        params.append(parentStartNode)
                .append(startNode)
                .append(formatNode)
                .append(timeFormat)
                .append(systemTime)
                .append(endNode);

        LogUtil.e("同步手机时间配置参数：" + params.toString());
        // The command string is the request line, a blank line ("\r\n\r\n"), then the XML body.
        DevicesManage.getInstance().cmd902(did, "PUT /System/Time\r\n\r\n"
                + params.toString(), "");

        loadingDialog.showDialog();
    }

    /**
     * Sends an NTP document built from the NTP spinners and the zone chosen by getTimeZone.
     */
    private void ntpTime() {
        String parentStartNode = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
        String startNode = "<NTP Version=\"1.0\">";
        String enable = "   <Enable>" + ntpEnableValues.get(spinner_ntp_sync_enable.getSelectedItemPosition()) + "</Enable>";

        String serverName = "   <ServerName>" + serverAddress.get(spinner_ntp_server.getSelectedItemPosition()) + "</ServerName>";
        // Adds the "CST-" prefix that resolveNTPResult removes with substring(4). Zone "08:00:00"
        // is sent as "CST-08:00:00".
        String timeZone = "   <TimeZone>" + "CST-" + getTimeZone() + "</TimeZone>";
        String timeSyncInterval = "   <TimeSyncInterval>"
                + timeIntervalValues.get(spinner_ntp_sync_interval.getSelectedItemPosition()) + "</TimeSyncInterval>";

        String endNode = "</NTP>";

        StringBuilder params = new StringBuilder();

        params.append(parentStartNode)
                .append(startNode)
                .append(enable)
                .append(serverName)
                .append(timeZone)
                .append(timeSyncInterval)
                .append(endNode);

        LogUtil.e("NTP对时配置参数：" + params.toString());
        DevicesManage.getInstance().cmd902(did, "PUT /System/NTP\r\n\r\n"
                + params.toString(), "");

        loadingDialog.showDialog();
    }

    /**
     * Sends the DST document with enable, mode and shift from the spinners. Both the date-mode and
     * week-mode start/stop strings are taken from timeSettingValues, whichever mode is selected.
     */
    private void dstTime() {
        String parentStartNode = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
        String startNode = "<DST Version=\"1.0\">";
        String enable = "   <Enable>" + dstEnableValues.get(spinner_dist_enable.getSelectedItemPosition()) + "</Enable>";

        String mode = "   <Mode>" + dstModelValues.get(spinner_dst_mode.getSelectedItemPosition()) + "</Mode>";
        String timeDifference = "   <TimeDifference>"
                + dstTimeDifferenceValues.get(spinner_dst_interval.getSelectedItemPosition()) + "</TimeDifference>";

        String DateModeStart = "   <DateModeStart>" + timeSettingValues.get("DateModeStart") + "</DateModeStart>";
        String DateModeStop = "   <DateModeStop>" + timeSettingValues.get("DateModeStop") + "</DateModeStop>";
        String WeekModeStart = "   <WeekModeStart>" + timeSettingValues.get("WeekModeStart") + "</WeekModeStart>";
        String WeekModeStop = "   <WeekModeStop>" + timeSettingValues.get("WeekModeStop") + "</WeekModeStop>";

        String endNode = "</DST>";

        StringBuilder params = new StringBuilder();

        params.append(parentStartNode)
                .append(startNode)
                .append(enable)
                .append(mode)
                .append(timeDifference)
                .append(DateModeStart)
                .append(DateModeStop)
                .append(WeekModeStart)
                .append(WeekModeStop)
                .append(endNode);

        LogUtil.e("夏令时时间配置参数：" + params.toString());
        DevicesManage.getInstance().cmd902(did, "PUT /System/DST\r\n\r\n"
                + params.toString(), "");

        loadingDialog.showDialog();


    }

    /**
     * Because modeType is 2 here, syncPhoneTime takes the time from the manual wheels and ntpTime
     * takes the zone from the manual zone wheel. Two PUT commands are sent, Time first and then
     * NTP.
     */
    private void manualTime() {
        //1. 同步手机时间
        syncPhoneTime();
        //2. NTP对时
        ntpTime();
    }

    /**
     * 初始化数据
     */
    private void initVariables() {

        // Order must match dataModelValues: phone sync, manual, NTP.
        dataModelNames = Arrays.asList(
                getString(R.string.dev_time_sync),
                getString(R.string.dev_time_manual),
                getString(R.string.dev_time_ntp_sync)
        );

        serverAddress = Arrays.asList("pool.ntp.org",
                "time.windows.com",
                "time.list.gov",
                "time-nw.nist.gov",
                "ntp1.inrim.it",
                "time.kriss.re.kr",
                "time.nuri.net",
                "time.apple.com");

        // Zone labels in the same order as timeZoneDx; a label added or moved here must be matched
        // there at the same position.
        timeZoneCity = Arrays.asList(
                getString(R.string.timeZoneCity_12),
                getString(R.string.timeZoneCity_11),
                getString(R.string.timeZoneCity_10),
                getString(R.string.timeZoneCity_9_half),
                getString(R.string.timeZoneCity_9),
                getString(R.string.timeZoneCity_8),
                getString(R.string.timeZoneCity_7),
                getString(R.string.timeZoneCity_6),
                getString(R.string.timeZoneCity_5),
                getString(R.string.timeZoneCity_4_half),
                getString(R.string.timeZoneCity_4),
                getString(R.string.timeZoneCity_3_half),
                getString(R.string.timeZoneCity_3),
                getString(R.string.timeZoneCity_2),
                getString(R.string.timeZoneCity_1),
                getString(R.string.timeZoneCity0),
                getString(R.string.timeZoneCity1),
                getString(R.string.timeZoneCity2),
                getString(R.string.timeZoneCity3),
                getString(R.string.timeZoneCity3_half),
                getString(R.string.timeZoneCity4),
                getString(R.string.timeZoneCity4_half),
                getString(R.string.timeZoneCity5),
                getString(R.string.timeZoneCity5_half),
                getString(R.string.timeZoneCity5_45),
                getString(R.string.timeZoneCity6),
                getString(R.string.timeZoneCity6_half),
                getString(R.string.timeZoneCity7),
                getString(R.string.timeZoneCity8),
                getString(R.string.timeZoneCity8_half),
                getString(R.string.timeZoneCity8_45),
                getString(R.string.timeZoneCity9),
                getString(R.string.timeZoneCity9_half),
                getString(R.string.timeZoneCity10),
                getString(R.string.timeZoneCity10_half),
                getString(R.string.timeZoneCity11),
                getString(R.string.timeZoneCity12),
                getString(R.string.timeZoneCity13)

        );

        timeZoneDx = Arrays.asList(
                "-12:00:00",
                "-11:00:00",
                "-10:00:00",
                "-9:30:00",
                "-9:00:00",
                "-8:00:00",
                "-7:00:00",
                "-6:00:00",
                "-5:00:00",
                "-4:30:00",
                "-4:00:00",
                "-3:30:00",
                "-3:00:00",
                "-2:00:00",
                "-1:00:00",
                "00:00:00",
                "01:00:00",
                "02:00:00",
                "03:00:00",
                "03:30:00",
                "04:00:00",
                "04:30:00",
                "05:00:00",
                "05:30:00",
                "05:45:00",
                "06:00:00",
                "06:30:00",
                "07:00:00",
                "08:00:00",
                "08:30:00",
                "08:45:00",
                "09:00:00",
                "09:30:00",
                "10:00:00",
                "10:30:00",
                "11:00:00",
                "12:00:00",
                "13:00:00"
        );


        enableNames = Arrays.asList(
                getString(R.string.dev_email_enable),
                getString(R.string.dev_email_disable));

        // Labels for 1 to 12 hours, in the same order as timeIntervalValues.
        timeIntervalNames = Arrays.asList(
                "1" + getString(R.string.Hour_),
                "2" + getString(R.string.Hour_),
                "3" + getString(R.string.Hour_),
                "4" + getString(R.string.Hour_),
                "5" + getString(R.string.Hour_),
                "6" + getString(R.string.Hour_),
                "7" + getString(R.string.Hour_),
                "8" + getString(R.string.Hour_),
                "9" + getString(R.string.Hour_),
                "10" + getString(R.string.Hour_),
                "11" + getString(R.string.Hour_),
                "12" + getString(R.string.Hour_)

        );


        // Order must match dstModelValues: date first, then week.
        dstModelNames = Arrays.asList(
                getString(R.string.dev_time_date),
                getString(R.string.dev_time_DST_week));

        dstTimeDifferenceNames = Arrays.asList(
                "1" + getString(R.string.Hour_),
                "2" + getString(R.string.Hour_)
        );

        months.put("1", getString(R.string.January));
        months.put("2", getString(R.string.February));
        months.put("3", getString(R.string.March));
        months.put("4", getString(R.string.April));
        months.put("5", getString(R.string.May));
        months.put("6", getString(R.string.June));
        months.put("7", getString(R.string.July));
        months.put("8", getString(R.string.August));
        months.put("9", getString(R.string.September));
        months.put("10", getString(R.string.October));
        months.put("11", getString(R.string.November));
        months.put("12", getString(R.string.December));

        weekDays.put("0", getString(R.string.Sun));
        weekDays.put("1", getString(R.string.Mon));
        weekDays.put("2", getString(R.string.Tue));
        weekDays.put("3", getString(R.string.Wed));
        weekDays.put("4", getString(R.string.Thu));
        weekDays.put("5", getString(R.string.Fri));
        weekDays.put("6", getString(R.string.Sat));

        weekInMonths.put("1", getString(R.string.dev_time_DST_week_1));
        weekInMonths.put("2", getString(R.string.dev_time_DST_week_2));
        weekInMonths.put("3", getString(R.string.dev_time_DST_week_3));
        weekInMonths.put("4", getString(R.string.dev_time_DST_week_4));
        weekInMonths.put("5", getString(R.string.dev_time_DST_week_5));

        // Hours, minutes and seconds are unpadded ("0" to "23" and "0" to "59"). Callers parse or
        // strip leading zeros before using indexOf on them.
        hours = new ArrayList<>();
        for (int x = 0; x < 24; x++) {
            hours.add(x + "");
        }

        seconds = new ArrayList<>();
        minuts = new ArrayList<>();
        for (int x = 0; x < 60; x++) {
            seconds.add(x + "");
            minuts.add(x + "");
        }

        dateYears = new ArrayList<>();
        // The year wheel runs from 1900 up to, but not including, ten years after the current
        // year. In 2018 that is 1900 to 2027, so a year's index is year − 1900.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR) + 10;
        for (int x = 1900; x < currentYear; x++) {
            dateYears.add(x + "");
        }

        // Months "1" to "12" unpadded; position 1 of wheelViews shows this list, and its listener
        // rebuilds the day list.
        dateMonths = new ArrayList<>();
        for (int x = 1; x <= 12; x++) {
            dateMonths.add(x + "");
        }
    }
}
