/*
 * Reads a camera's IR-cut filter settings over the device command channel and lets the user edit
 * them and send them back. initData uses the views found in initView. It registers a broadcast
 * receiver, wires the listeners, fills the spinners and sends a GET through cmd902. The reply
 * comes back as a broadcast and initResult parses its XML into the widgets. onConfirmClick builds
 * an XML body from the widgets and sends it as a PUT. The isGetInfraredInfo flag decides whether
 * the next reply is parsed as a read or taken as confirmation that closes the screen.
 */
package com.bradelin.hdwificambrazil.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.setting.model.InfraredSettingModel;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.util.ResourceUtils;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InfraredSettingActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener,View.OnClickListener {

    private CheckBox ircut_reverse;
    private CheckBox ircut_infrared_light;
    private SeekBar seekbar1,seekbar2;
    private TextView switching_time;
    private TextView sensitivity;
    private Spinner spinner_night_vision_mode, spinner_ir_cut_mode;
    private String did;

    private RelativeLayout infrared_setting_layout;
    private TextView infrared_setting_start_time,infrared_setting_end_time;


    private ArrayAdapter<String> irCutAdapter;
    private ArrayAdapter<String> nightVisionAdapter;

    /**
     * Spinner position maps straight to an index here, because setSpinnerListData builds the
     * IR-cut adapter from this list in the same order. onConfirmClick and initResult both rely on
     * that match.
     */
    private List<InfraredSettingModel> irCutModes = InfraredSettingModel.getInfraredSettingModel();

    @Override
    public void initView() {
        setContentView(R.layout.activity_infrared_setting);
        setTitle("红外设置");
        setLeftImageVisibility(View.VISIBLE);
        Intent intent = getIntent();
        did = intent.getStringExtra("did");

        ircut_reverse = findViewById(R.id.infrared_setting_ircut_reverse);
        ircut_infrared_light = findViewById(R.id.ircut_infrared_light);

        seekbar1 = findViewById(R.id.seekbar1);
        seekbar2 = findViewById(R.id.seekbar2);

        switching_time = findViewById(R.id.switching_time);
        sensitivity = (TextView)findViewById(R.id.sensitivity);

        spinner_night_vision_mode = (Spinner) findViewById(R.id.spinner_night_vision_mode);
        spinner_ir_cut_mode = (Spinner) findViewById(R.id.spinner_ir_cut_mode);

        infrared_setting_layout = findViewById(R.id.infrared_setting_layout);
        infrared_setting_start_time = findViewById(R.id.infrared_setting_start_time);
        infrared_setting_end_time = findViewById(R.id.infrared_setting_end_time);

    }

    @Override
    public void initData() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        registerReceiver(broadcastReceiver, filter);
        // Read mode, so the reply to the GET below is parsed into the widgets instead of closing
        // the screen.
        isGetInfraredInfo = true;

        seekbar1.setOnSeekBarChangeListener(this);
        seekbar2.setOnSeekBarChangeListener(this);

        infrared_setting_start_time.setOnClickListener(this);
        infrared_setting_end_time.setOnClickListener(this);

        spinner_ir_cut_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //选择定时时，需要展示出定时时间
                isSelectTiming = spinner_ir_cut_mode.getItemAtPosition(position).equals(ResourceUtils.getString(R.string.dev_ircut_mode_timing));
                infrared_setting_layout.setVisibility(isSelectTiming?View.VISIBLE:View.GONE);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        setSpinnerListData();
        // The result does not come from this call; it arrives later through broadcastReceiver.
        DevicesManage.getInstance().cmd902(did,"GET /Images/1/IrCutFilter","");
    }

    @Override
    public void onClick(View v) {
        // Only the start and end time views use this listener, so any view other than the start
        // time is taken as the end time. The flag is read later, inside the picker callback.
        if(v.getId() == R.id.infrared_setting_start_time){
            isStart = true;
        }else {
            isStart = false;
        }
        showTimeDialog();
    }

    /**
     * 初始化数据
     */
    private void setSpinnerListData() {
        // The night-vision spinner gets a single entry, and its selection is not read by
        // onConfirmClick.
        List<String> nightVisionModes = new ArrayList<>();
        // Display values in the same order as irCutModes, so spinner index j shows the value of
        // entry j.
        List<String> temp1 = new ArrayList<>();
        nightVisionModes.add(ResourceUtils.getString(R.string.config_ircut_night_normal));
        for (int i = 0; i < irCutModes.size(); i++) {//添加数据
            temp1.add(irCutModes.get(i).getInfraredValue());
        }
        //适配器
        irCutAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, temp1);
        //加载下拉框显示内容
        irCutAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将适配器添加到下拉列表上
        spinner_ir_cut_mode.setAdapter(irCutAdapter);

        //适配器
        nightVisionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, nightVisionModes);
        //加载下拉框显示内容
        nightVisionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将适配器添加到下拉列表上
        spinner_night_vision_mode.setAdapter(nightVisionAdapter);


    }

    public void onConfirmClick(View view) {
        // Switches to write mode before sending, so the reply to this PUT finishes the screen
        // instead of being parsed as settings.
        isGetInfraredInfo = false;
        loadingDialog.showDialog();
        // Mode is the key of the irCutModes entry at the selected spinner position. The times,
        // sensitivity and switch time are copied from the visible texts. IrCutReverse is "true"
        // when checked and "positive" otherwise, ColorLastTime is always 30, and EnableLight is
        // the checkbox's boolean as "true" or "false".
        String params = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><IrCutFillter Version=\"1.0\">" +
                "<Mode>" + irCutModes.get(spinner_ir_cut_mode.getSelectedItemPosition()).getInfraredKey() + "</Mode>" +
                "<DayStartTime>" + infrared_setting_start_time.getText().toString() + "</DayStartTime>" +
                "<DayEndTime>" + infrared_setting_end_time.getText().toString() + "</DayEndTime>" +
                "<Sensitivity>" + sensitivity.getText().toString() + "</Sensitivity>" +
                "<SwitchTime>" + switching_time.getText().toString() + "</SwitchTime>" +
                "<IrCutReverse>" + (ircut_reverse.isChecked() ? "true" : "positive") + "</IrCutReverse>" +
                "<ColorLastTime>30</ColorLastTime>" +
                "<EnableLight>"+ircut_infrared_light.isChecked()+"</EnableLight>";
        params += "</IrCutFillter>";
        LogUtil.e("params ==" + params);
        // Request line, a blank CRLF pair, then the XML body, in the same shape as an HTTP
        // request.
        DevicesManage.getInstance().cmd902(did, "PUT /Images/1/IrCutFilter\r\n\r\n" + params, "");
    }

    public void onCancelClick(View view) {
        finish();
    }

    private boolean isGetInfraredInfo = false;
    private boolean isSelectTiming = false;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP".equals(intent.getAction())) {
                // The device id from the broadcast is only logged. Every broadcast with this
                // action is handled, whatever device it came from.
                String did = intent.getStringExtra("deviceId");
                LogUtil.d("cmd902接口返回"+did);
                try {
                    String http = intent.getStringExtra("http");
                    // Drops everything before the XML declaration. A missing "<?xml" gives indexOf
                    // -1 and substring throws, and a null extra throws too. Both are swallowed
                    // below, so the dialog still closes.
                    http = http.substring(http.indexOf("<?xml"));
                    LogUtil.d("cmd902接口结果"+http);
                    if (isGetInfraredInfo) {
                        initResult(http);

                    }
                }catch (Exception e){
                    //返回内容无法处理时忽略，仍关闭加载框
                }finally {
                    loadingDialog.closeDialog();
                    // In write mode any reply finishes the screen with the OK toast, even one that
                    // failed to parse.
                    if (!isGetInfraredInfo){
                        showToast(R.string.ok);
                        finish();
                    }
                }

            }
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Keeps the number labels in step with the bars. This also fires when initResult calls
        // setProgress, so the labels and the bars agree after a read.
        if(seekBar.getId() == R.id.seekbar1){
            sensitivity.setText(progress+"");
        }else {
            switching_time.setText(progress+"");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        LogUtil.e("开始拖动");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * 解析
     *
     * @param result
     */
    private void initResult(String result) {
        // Parses the bytes with the platform default charset into a DOM tree.
        try {
            //importXML 输入流
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            //建立生成器
            DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
            //生成Document接口
            Document document = db.parse(new ByteArrayInputStream(result.getBytes()));
            //获取Document的根节点
            Element root = document.getDocumentElement();
            LogUtil.d(root.getTagName());
            // Only a root named IrCutFillter is read. Any other root changes nothing.
            if ("IrCutFillter".equals(root.getTagName())) {
                NodeList nodeList = root.getChildNodes();
                for (int i = 0; i < nodeList.getLength(); i++) {
                    // Only direct child elements are checked, which skips whitespace text nodes
                    // between the tags.
                    if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
                        if ("Sensitivity".equals(nodeList.item(i).getNodeName())) {
                            // Each value is the element's first child node. An empty element has
                            // no child, so a NullPointerException ends the loop and leaves the
                            // later fields as they were. A non-numeric Sensitivity or SwitchTime
                            // stops the loop the same way, through Integer.valueOf.
                            String value = nodeList.item(i).getFirstChild().getNodeValue();
                            LogUtil.d("Sensitivity:" + value);
                            sensitivity.setText(value);
                            seekbar1.setProgress(Integer.valueOf(value));
                        } else if ("SwitchTime".equals(nodeList.item(i).getNodeName())) {
                            String value = nodeList.item(i).getFirstChild().getNodeValue();
                            LogUtil.d("SwitchTime:" + value);
                            switching_time.setText(value);
                            seekbar2.setProgress(Integer.valueOf(value));
                        } else if ("IrCutReverse".equals(nodeList.item(i).getNodeName())) {
                            String value = nodeList.item(i).getFirstChild().getNodeValue();
                            LogUtil.d("IrCutReverse:" + value);
                            ircut_reverse.setChecked("true".equals(value));
                        } else if ("Mode".equals(nodeList.item(i).getNodeName())) {
                            String value = nodeList.item(i).getFirstChild().getNodeValue();
                            LogUtil.d("ImageMode:" + value);
                            // Matches by substring and does not stop at the first hit, so the last
                            // key found in the value wins. The new selection then shows or hides
                            // the timing row through the spinner listener set in initData.
                            for (int j = 0; j < irCutModes.size(); j++) {
                                if (value.contains(irCutModes.get(j).getInfraredKey())) {
                                    spinner_ir_cut_mode.setSelection(j);
                                }
                            }
                        }else if ("EnableLight".equals(nodeList.item(i).getNodeName())) {
                            String value = nodeList.item(i).getFirstChild().getNodeValue();
                            LogUtil.d("EnableLight:" + value);
                            ircut_infrared_light.setChecked("true".equals(value));
                        }else if ("DayStartTime".equals(nodeList.item(i).getNodeName())) {
                            String value = nodeList.item(i).getFirstChild().getNodeValue();
                            LogUtil.d("DayStartTime:" + value);
                            infrared_setting_start_time.setText(value);

                        }else if ("DayEndTime".equals(nodeList.item(i).getNodeName())) {
                            String value = nodeList.item(i).getFirstChild().getNodeValue();
                            LogUtil.d("DayEndTime:" + value);
                            infrared_setting_end_time.setText(value);
                        }
                    }
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LogUtil.e("最后执行");
        }
    }

    private boolean isStart = true;
    private TimePickerView mTimePickerView;

    /* 展示时间选择器*/
    private void showTimeDialog() {
        // The picker is built once and reused for both time fields. The field it writes to is
        // chosen from isStart at the moment a time is picked.
        if(mTimePickerView == null){
            Calendar startDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            // Month 0 is January, so the range runs from 1 Jan 2000 to now, and the picker opens
            // on the current time.
            startDate.set(2000, 0, 1);//设置最小时间

            //时间选择器
            mTimePickerView = new TimePickerBuilder(this,  new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {//选中事件回调

                    // Only hours and minutes are kept, so 7:05 in the morning becomes "07:05", the
                    // same form sent in DayStartTime/DayEndTime.
                    String time = new SimpleDateFormat("HH:mm").format(date);
                    if(isStart){
                        infrared_setting_start_time.setText(time);

                    }else {
                        infrared_setting_end_time.setText(time);
                    }
                }
            })
                    .setRangDate(startDate,endDate)
                    .setDate(endDate)
                    .setTitleColor(ContextCompat.getColor(mContext,R.color.white))
                    .setTitleText("")
                    .setSubmitColor(ContextCompat.getColor(mContext,R.color.white))//确定按钮文字颜色
                    .setCancelColor(ContextCompat.getColor(mContext,R.color.white))//取消按钮文字颜色
                    .setTitleBgColor(ContextCompat.getColor(mContext,R.color.colorPrimary))//标题背景颜色
                    .setType(new boolean[]{false, false, false, true, true, false})// 只显示时和分
                    .build();



        }
        mTimePickerView.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(broadcastReceiver);
    }
}
