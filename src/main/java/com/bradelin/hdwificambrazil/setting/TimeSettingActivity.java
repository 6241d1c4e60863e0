/*
 * Reads a device's clock over the device command channel, shows it, and lets the user send back
 * either a time picked in a dialog or the phone's own time. initData registers the broadcast
 * receiver and sends a GET for the time. The receiver passes the XML reply to initTimeResult,
 * which fills the parsed fields and then calls showDeviceTime. isGetTimeing is shared state that
 * tells the receiver whether a reply answers the GET or a PUT sent by toSetTime; a reply to a PUT
 * closes the screen. The receiver registered in initData is unregistered in onDestroy.
 */
package com.bradelin.hdwificambrazil.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.util.StringUtil;
import com.bradelin.hdwificambrazil.util.ToastUtil;

import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TimeSettingActivity extends BaseActivity {

    private TextView time_setting_current_time;  //设备当前时间
    private Spinner time_mode;   //时间模式
    private Spinner time_zone;  //时区
    private Spinner network_time_server;  //NTP服务器
    private String[] timeModes = {"日/月/年", "月/日/年", "年/月/日"};
    private String[] timeZones = {"(GMT+07:00) 泰国、俄罗斯", "(GMT+08:00) 台北", "(GMT+02:00) 南非"};
    private String[] timeServers = {"time.nist.gov", "time.nist.gov", "time.nist.gov"};
    private ArrayAdapter<String> timeModeAdapter;
    private ArrayAdapter<String> timeZoneAdapter;
    private ArrayAdapter<String> timeServerAdapter;
    private String did;
    private TimePickerView mTimePickerView;
    /**
     * True while the GET is outstanding, so its reply is parsed. toSetTime clears it, and after
     * that the next reply closes the screen.
     */
    private boolean isGetTimeing = false;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only replies on this action are handled. The deviceId extra is logged but not
            // compared with did.
            if ("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP".equals(intent.getAction())) {
                LogUtil.d("cmd902接口返回" + intent.getStringExtra("deviceId"));
                try {
                    String http = intent.getStringExtra("http");
                    // Everything before the XML prolog is dropped. If the reply has no prolog,
                    // indexOf gives -1 and substring throws. A null http extra also throws. Either
                    // exception is swallowed by the empty catch, so only the finally block runs.
                    int i = http.indexOf("<?xml");
                    String subString = http.substring(i);
                    LogUtil.d("cmd902接口结果" + subString);
                    if (isGetTimeing) {
                        initTimeResult(subString);

                    }
                } catch (Exception ex) {

                } finally {
                    // Runs whether or not parsing worked, so the loading dialog is always closed.
                    // When the flag is false because a PUT was sent, the success toast is shown
                    // and the screen finishes.
                    loadingDialog.closeDialog();
                    if (!isGetTimeing) {
                        showToast(R.string.tips_operation_sdcard_success);
                        finish();
                    }
                }
            }
        }
    };


    String TAG = "XMLLLLLLL";
    String DateTimeFormat;
    String TimeFormat;
    String SystemTime;

    private Date sysDate = null;


    @Override
    public void initView() {
        setContentView(R.layout.activity_time_setting);
        setTitle(R.string.dev_set_time);
        setLeftImageVisibility(View.VISIBLE);
        did = getIntent().getStringExtra("did");
        time_setting_current_time = findViewById(R.id.time_setting_current_time);
        time_mode = findViewById(R.id.time_mode);
        time_zone = findViewById(R.id.time_zone);
        network_time_server = findViewById(R.id.network_time_server);
        time_setting_current_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeDialog();
            }
        });
    }

    @Override
    public void initData() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        registerReceiver(receiver, filter);
        // Stays up until the receiver's finally block closes it on the first reply.
        loadingDialog.showDialog();
        timeModeAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, timeModes);
        time_mode.setAdapter(timeModeAdapter);
        // The three spinners only echo the chosen entry as a toast. toSetTime does not read their
        // selections.
        time_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ToastUtil.s(timeModeAdapter.getItem(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                ToastUtil.s("onNothingSelected");

            }
        });
        timeZoneAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, timeZones);
        time_zone.setAdapter(timeZoneAdapter);
        time_zone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ToastUtil.s(timeZoneAdapter.getItem(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                ToastUtil.s("onNothingSelected");

            }
        });
        timeServerAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, timeServers);
        network_time_server.setAdapter(timeServerAdapter);
        network_time_server.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ToastUtil.s(timeServerAdapter.getItem(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                ToastUtil.s("onNothingSelected");

            }
        });

        // Set before the request goes out, so the reply that comes back through the receiver is
        // parsed instead of being taken as a PUT answer.
        isGetTimeing = true;
        DevicesManage.getInstance().cmd902(did,
                "GET /System/Time",
                "");
    }

    public void onCancelClick(View view) {
        finish();
    }

    /**
     * Sends the time chosen in the picker. If the user never picked one, sysDate is still null and
     * the screen closes without sending anything.
     */
    public void onConfirmClick(View view) {

        if (sysDate != null) {
            toSetTime(getISO8601Timestamp(sysDate));
        } else {
            finish();
        }
    }

    /**
     * Sets the device to the phone's clock as it reads at the moment of the click.
     */
    public void onAppClick(View view) {

        toSetTime(getISO8601Timestamp(new Date()));
    }

    private void toSetTime(String sysTime) {
        toSetTime(sysTime, "24hour");
    }

    /**
     * The flag is cleared first so that the receiver treats the next reply as this PUT's answer.
     * The request text is the method line, a blank line made of two CRLFs, and then the XML body.
     * SystemTime carries the text that getISO8601Timestamp produces.
     */
    private void toSetTime(String time, String mode) {
        isGetTimeing = false;
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<Time>" +
                "<DateTimeFormat>YYYYMMDDWhhmmss</DateTimeFormat>" +
                "<TimeFormat>" + mode + "</TimeFormat>" +
                "<SystemTime>" + time + "</SystemTime>" +
                "</Time>";
        LogUtil.d("设置时间参数：" + xml);
        DevicesManage.getInstance().cmd902(did,
                "PUT /System/Time\r\n\r\n" + xml,
                "");
    }

    /**
     * 获取ISO8601格式的时间字符串
     */

    public static String getISO8601Timestamp(Date date) {
        //设置要获取到什么样的时间
        TimeZone timeZone = TimeZone.getDefault();

        // Basic form with no separators and no offset: 8 date digits, a literal T and 6 time
        // digits, 15 characters in all, in the phone's default zone. showDeviceTime parses the
        // same pattern.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd'T'HHmmss");//设置日期格式
        df.setTimeZone(timeZone);
        String s = df.format(date);
        return s;
    }

    /**
     * Walks the pull-parser events. For each start tag named DateTimeFormat, TimeFormat or
     * SystemTime, it reads the tag's text with nextText into the matching field. Other tags are
     * skipped, and a repeated tag overwrites the earlier value.
     */
    private void initTimeResult(String xml) {  //拿到xml格式
        Log.i(TAG, "initTimeResult : " + xml);
        try {
            //创建工厂类的实例---为了创建具体的解析对象
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            //得到解析出
            XmlPullParser pullParser = factory.newPullParser();
            pullParser.setInput(new StringReader(xml));
            int type = pullParser.getEventType();   //得到当前的事件类型
            while (type != XmlPullParser.END_DOCUMENT) {
                //获取当前结点的标签
                String nodeName = pullParser.getName();
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if ("DateTimeFormat".equals(nodeName)) {
                            DateTimeFormat = pullParser.nextText();
                            Log.i(TAG, "DateTimeFormat : " + DateTimeFormat);
                        }
                        if ("TimeFormat".equals(nodeName)) {
                            TimeFormat = pullParser.nextText();
                            Log.i(TAG, "TimeFormat : " + TimeFormat);
                        }
                        if ("SystemTime".equals(nodeName)) {
                            SystemTime = pullParser.nextText();
                            Log.i(TAG, "SystemTime : " + SystemTime);
                        }
                        break;
                }
                //下一个
                type = pullParser.next();
            }
        } catch (XmlPullParserException e) {
            // On a parse or read error the fields keep whatever was read so far. The finally block
            // still calls showDeviceTime, which does nothing unless both needed fields are set.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            showDeviceTime();
        }
    }

    private void showDeviceTime() {
        // Both values must have come from a reply; otherwise the label keeps its current text.
        if (StringUtil.isEmpty(DateTimeFormat) || StringUtil.isEmpty(SystemTime)) {
            return;
        }
        TimeZone timeZone = TimeZone.getDefault();//设置要获取到什么样的时间
        Date date = new Date();
        try {
             // If SystemTime does not fit the pattern, date stays at the phone's current time and
             // the label shows that instead. Parsing and formatting both use the default zone, so
             // the digits carry over unchanged: yyyyMMdd, T, HHmmss becomes yyyy-MM-dd HH:mm:ss.
             date = new SimpleDateFormat("yyyyMMdd'T'HHmmss").parse(SystemTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        DateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf2.setTimeZone(timeZone);
        String format = sdf2.format(date);
        time_setting_current_time.setText(format);

    }

    private void showTimeDialog() {
        // The picker is built once and then reused, so its upper bound is the time of the first
        // open, not of any later open.
        if (mTimePickerView == null) {
            Calendar selectedDate = Calendar.getInstance();//系统当前时间
            Calendar startDate = Calendar.getInstance();

            // Calendar months are zero-based, so 0 here means the first month of the year.
            startDate.set(2000, 0, 1);
            //时间选择器
            mTimePickerView = new TimePickerBuilder(this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date1, View v) {//选中事件回调
                    // The pick is only stored and shown here; nothing is sent until
                    // onConfirmClick.
                    TimeSettingActivity.this.sysDate = date1;
                    SimpleDateFormat sf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                    String v2 = sf2.format(date1);
                    time_setting_current_time.setText(v2);
                }
            }).setRangDate(startDate, selectedDate)
                    .setDate(selectedDate)
                    .setTitleColor(ContextCompat.getColor(mContext, R.color.white))
                    .setTitleText("")
                    .setSubmitColor(ContextCompat.getColor(mContext, R.color.white))//确定按钮文字颜色
                    .setCancelColor(ContextCompat.getColor(mContext, R.color.white))//取消按钮文字颜色
                    .setTitleBgColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                    .setType(new boolean[]{true, true, true, true, true, false}) //显示类型  年 月 日  时 分 秒

                    .build();
        }

        mTimePickerView.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(receiver);
    }
}
