/*
 * Edits a camera's motion-detection or people-detection alarm settings. initMotionData or
 * initPeopleDetectData records settingType and sends a GET through DevicesManage.cmd902.
 * resolveResult passes a Motion or PeopleDetect root element to parsers that reset the shared
 * collections, fill flowData (trigger tags), timeData (a 24-row by 8-column schedule grid),
 * triggerOtherValue and regions, and then rebuild the spinners, tag layout and grids. Toggling
 * tags and grid cells changes those beans in place, and regions can be edited in a preview dialog.
 * onConfirmClick writes the same state back to XML and sends it as a PUT for the current
 * settingType.
 */
package com.bradelin.hdwificambrazil.setting.advanced;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.model.advance.TimeBlockBean;
import com.bradelin.hdwificambrazil.model.advance.TriggerBean;
import com.bradelin.hdwificambrazil.setting.model.RegionModel;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.util.StringUtil;
import com.bradelin.hdwificambrazil.view.FlowLayout;
import com.bradelin.hdwificambrazil.view.dialog.PreViewDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * @description: 设备报警设置
 */
public class AlarmSettingActivity extends BaseActivity {
    /**
     * Container that is visible only while the detection-enable spinner reads "true".
     */
    private LinearLayout ll_content;
    private Spinner spinner_detection_enable;
    private Spinner spinner_sensitivity;
    private Spinner spinner_defense_time;

    private FlowLayout flow;
    private GridView gv_time;
    private GridView gv_day;

    /**
     * Trigger actions parsed from the Trigger element, one tag per bean, kept in parse order so
     * they are written back in the same order.
     */
    private List<TriggerBean> flowData = new ArrayList<>();
    /**
     * Schedule cells in row-major order: 24 hourly rows of 8 cells. Indexes 0, 8, 16 and so on
     * hold hour labels, and columns 1 to 7 each hold two-character codes from one TimeBlock, so 24
     * × 8 = 192.
     */
    private List<TimeBlockBean> timeData = new ArrayList<TimeBlockBean>(192);
    /**
     * Weekday header row for gv_day; initGridView fills it once and it is kept across reloads.
     */
    private List<TimeBlockBean> days = new ArrayList<TimeBlockBean>();

    /**
     * The names and values lists run in parallel: a spinner shows names[i] and getCommonParams
     * writes values[i], so both lists must keep the same order and length.
     */
    private List<String> enableNames = Arrays.asList(ResourceUtils.getString(R.string.dev_email_enable), ResourceUtils.getString(R.string.dev_email_disable));
    private List<String> enableValues = Arrays.asList("true", "false");

    private List<String> senstiveNames = Arrays.asList(ResourceUtils.getString(R.string.High), ResourceUtils.getString(R.string.dev_alarm_move_mid), ResourceUtils.getString(R.string.dev_stream_quality_3));
    private List<String> senstiveValues = Arrays.asList("high", "middle", "low");

    /**
     * For the schedule spinner, "true" means all day and hides both grids; "false" shows them so
     * custom blocks can be edited.
     */
    private List<String> timeNames = Arrays.asList(ResourceUtils.getString(R.string.dev_alarm_move_time_allday), ResourceUtils.getString(R.string.dev_stream_bitrate_cus));
    private List<String> timeValues = Arrays.asList("true", "false");
    /**
     * Chooses the root element and the PUT path in onConfirmClick. It is set when a GET is sent,
     * not when a reply is parsed.
     */
    private String settingType = "motion";

    private TextView tv_function_name;

    /**
     * 触发动作里面一些其它可能存在的值
     */
    private Map<String, Object> triggerOtherValue = new HashMap<>();

    /**
     * 布防区域数据
     */
    private List<RegionModel> regions = new ArrayList<>();

    @Override
    public void initView() {
        setContentView(R.layout.activity_setting_alarm);
        setTitle(ResourceUtils.getString(R.string.dev_alarm_set));
        spinner_detection_enable = findViewById(R.id.spinner_detection_enable);
        spinner_sensitivity = findViewById(R.id.spinner_sensitivity);
        spinner_defense_time = findViewById(R.id.spinner_defense_time);

        flow = findViewById(R.id.flow);
        ll_content = findViewById(R.id.ll_content);
        gv_time = findViewById(R.id.gv_time);
        gv_day = findViewById(R.id.gv_day);

        tv_function_name = findViewById(R.id.tv_function_name);
        // Listeners are attached once here; the views keep them while their adapters are replaced
        // on every reload.
        initListener();
    }

    @Override
    public void initData() {
        // The device id from the intent is used by every cmd902 call and by the preview dialog.
        did = getIntent().getStringExtra("did");
        // Motion settings load first by default.
        initMotionData();
    }

    /**
     * 获取移动侦测的数据
     */
    private void initMotionData() {
        settingType = "motion";
        // Only a request line is sent, with an empty body; the result is parsed in resolveResult,
        // not returned here.
        DevicesManage.getInstance().cmd902(did, "GET /Pictures/1/Motion", "");
        loadingDialog.showDialog();
    }

    /**
     * 获取人形检测数据
     */
    private void initPeopleDetectData() {
        settingType = "peopleDetect";
        DevicesManage.getInstance().cmd902(did, "GET /Pictures/1/PeopleDetect", "");
        loadingDialog.showDialog();
    }

    @Override
    protected void resolveResult(Element rootElt) {
        String name = rootElt.getName();
        // Dispatch goes by the root element's name, not by settingType, so each reply is parsed
        // according to what it contains.
        if ("Motion".equals(name)) {
            //移动侦测设置
            resolveMotionResult(rootElt);
        } else if ("PeopleDetect".equals(name)) {
            //人形侦测设置
            resolvePeopleDetectData(rootElt);
        }
    }

    /**
     * 解析移动侦测数据
     *
     * @param rootElt
     */
    private void resolveMotionResult(Element rootElt) {
        clearOldData();
        doResolve(rootElt);
    }

    /**
     * 解析人形侦测数据
     *
     * @param rootElt
     */
    private void resolvePeopleDetectData(Element rootElt) {
        // People detection shares Enable, Senstive, Trigger and Schedule with motion, and adds
        // Track and the region list.
        clearOldData();
        doResolve(rootElt);
        //解析Track和布防区域数据
        String Track = rootElt.elementTextTrim("Track");
        // Track is kept only so that onConfirmClick can echo it back unchanged.
        triggerOtherValue.put("Track", Track);

        List<Element> elements1 = rootElt.element("PeopleDetectRegionList").elements();
        // With no region entries, regions stays the empty list set by clearOldData, and
        // onConfirmClick writes an empty PeopleDetectRegionList.
        if (elements1 == null || elements1.size() == 0)
            return;
        for (Element element : elements1) {
            // Coordinates stay as trimmed strings; they are not parsed or range-checked here and
            // are written back exactly as read.
            RegionModel region = new RegionModel();
            region.ID = element.elementTextTrim("ID");
            region.TopLeftX = element.elementTextTrim("TopLeftX");
            region.TopLeftY = element.elementTextTrim("TopLeftY");
            region.BottomRightX = element.elementTextTrim("BottomRightX");
            region.BottomRightY = element.elementTextTrim("BottomRightY");
            this.regions.add(region);
        }
    }

    /**
     * 清除旧有的数据
     */
    private void clearOldData() {
        // Each reload starts from fresh collections, so nothing from the previous reply, such as
        // its Track or regions, carries into the next save. days is not reset and is reused.
        flowData = new ArrayList<>();
        timeData = new ArrayList<>();
        triggerOtherValue = new HashMap<>();
        regions = new ArrayList<>();
    }

    /**
     * Parses the fields shared by both modes and then redraws the form. Trigger, Schedule and
     * TimeBlockList must be present, because their children are read without null checks.
     */
    private void doResolve(Element rootElt) {
        //解析Enble
        String Enable = rootElt.elementTextTrim("Enable");
        //解析Senstive
        String senstive = rootElt.elementTextTrim("Senstive");
        //解析Trigger
        Element trigger = rootElt.element("Trigger");
        List<Element> triggerList = trigger.elements();
        // Fills flowData and triggerOtherValue, which initFlowLayout and the save path read later.
        resolveTrigger(triggerList);

        //解析Schedule
        Element schedule = rootElt.element("Schedule");
        //解析AllDay
        String allDay = schedule.elementTextTrim("AllDay");
        //解析TimeBlockList
        Element timeBlockList = schedule.element("TimeBlockList");
        List<Element> elements2 = timeBlockList.elements();
        // Fills timeData, which initGridView then hands to the time-grid adapter.
        resolveTimeBlocks(elements2);

        // Boolean.parseBoolean treats anything other than a case-insensitive "true", including a
        // missing element, as false, which hides the content.
        ll_content.setVisibility(Boolean.parseBoolean(Enable) ? View.VISIBLE : View.GONE);
        gv_time.setVisibility(Boolean.parseBoolean(allDay) ? View.GONE : View.VISIBLE);
        gv_day.setVisibility(Boolean.parseBoolean(allDay) ? View.GONE : View.VISIBLE);

        // Selections are set from the raw strings; a value missing from the matching values list
        // falls back to the first entry.
        initSpinner(Enable, senstive, allDay);

        initFlowLayout();

        initGridView();
    }

    /**
     * 解析TimeBlockBeans数据
     *
     * @param elements2
     */
    private void resolveTimeBlocks(List<Element> elements2) {
        // Keyed by final grid index, so cells can be written column by column and then read back
        // in row-major order.
        Map<Integer, TimeBlockBean> map = new HashMap<>();
        //网格每行8列：第0列是小时标签，其后每列对应一个TimeBlock，每两个字符一格
        for (int i = 0; i <= elements2.size(); i++) {
            // Pass 0 writes the hour labels into column 0: indexes 0, 8, …, 184 receive "00:00"
            // through "23:00", with a leading zero below 10.
            if (i == 0) {
                int iHour = 0;
                for (int j = i; j < 192; j += 8) {
                    TimeBlockBean bean = new TimeBlockBean(iHour < 10 ? "0" + iHour + ":00" : iHour + ":00");
                    map.put(j, bean);
                    iHour++;
                }
            } else {
                Element element2 = elements2.get(i - 1);
                String strTimeBlock = element2.getTextTrim();
                // TimeBlock i-1 fills column i, two characters per row. For i = 1 and text
                // "aabb…", "aa" goes to index 1 and "bb" to index 9, continuing down the column,
                // so a 48-character string fills 24 rows.
                for (int k = i, l = 0; l < strTimeBlock.length(); l += 2) {
                    TimeBlockBean bean = new TimeBlockBean(strTimeBlock.substring(l, l + 2));
                    map.put(k, bean);
                    k += 8;
                }
            }
        }

        // Reads the map back by index from 0 up to its size to build the flat row-major list;
        // seven 48-character blocks give 24 labels plus 7 × 24 cells, which is 192.
        for (int m = 0; m < map.size(); m++) {
            timeData.add(map.get(m));
        }
    }

    /**
     * 解析触发器参数
     *
     * @param triggerList
     */
    private void resolveTrigger(List<Element> triggerList) {
        // Each child of Trigger becomes one TriggerBean. The AlarmOut, Snapshot, Record and PTZ
        // children also store their extra fields in triggerOtherValue so that
        // getTriggerExteraParams can rebuild them on save.
        for (Element element1 : triggerList) {
            String elementName = element1.getName();
            //是否勾选
            String enable = element1.elementTextTrim("Enable");

            if ("AlarmOut".equals(elementName)) {
                String alarmOutMask = element1.elementTextTrim("AlarmOutMask");
                triggerOtherValue.put("AlarmOutMask", alarmOutMask);
            } else if ("Snapshot".equals(elementName)) {
                String snapshotMask = element1.elementTextTrim("SnapshotMask");
                triggerOtherValue.put("SnapshotMask", snapshotMask);
            } else if ("Record".equals(elementName)) {
                String recordMask = element1.elementTextTrim("RecordMask");
                triggerOtherValue.put("RecordMask", recordMask);
            } else if ("PTZ".equals(elementName)) {
                // Each PTZ action is flattened to "ChannelID,ActionName,ActionNum" and split apart
                // again in getTriggerExteraParams.
                Element ptz = element1.element("PTZActionList");
                List<Element> elements2 = ptz.elements();
                List<String> param = new ArrayList<>();
                for (Element element : elements2) {
                    String ChannelID = element.elementTextTrim("ChannelID");
                    String ActionName = element.elementTextTrim("ActionName");
                    String ActionNum = element.elementTextTrim("ActionNum");
                    String format = ChannelID + "," + ActionName + "," + ActionNum;
                    param.add(format);
                }
                triggerOtherValue.put("ptzActionList", param);
            }
            // The element name is passed twice; getTriggerParams later writes getOrigialName() as
            // the tag name.
            TriggerBean triggerBean = new TriggerBean(elementName, enable, elementName);
            flowData.add(triggerBean);
        }
    }

    private void initGridView() {
        // Type 1 makes the adapter draw hour labels in column 0 and coloured, selectable cells in
        // the other columns.
        gv_time.setAdapter(new TimeBlockAdapter(timeData, 1));

        // Weekday headers are built once, and later reloads reuse them.
        if (days.size() == 0) {
            days.add(new TimeBlockBean(ResourceUtils.getString(R.string.evttype_all)));
            days.add(new TimeBlockBean(ResourceUtils.getString(R.string.Sun)));
            days.add(new TimeBlockBean(ResourceUtils.getString(R.string.Mon)));
            days.add(new TimeBlockBean(ResourceUtils.getString(R.string.Tue)));
            days.add(new TimeBlockBean(ResourceUtils.getString(R.string.Wed)));
            days.add(new TimeBlockBean(ResourceUtils.getString(R.string.Thu)));
            days.add(new TimeBlockBean(ResourceUtils.getString(R.string.Fri)));
            days.add(new TimeBlockBean(ResourceUtils.getString(R.string.Sat)));
        }
        // Type 2 draws every day header as a blue, labelled cell.
        gv_day.setAdapter(new TimeBlockAdapter(days, 2));
    }

    /**
     * Renders either the schedule grid (type 1) or the weekday header row (any other type) from
     * the list it is given. The activity holds the same list, so toggling a bean changes what the
     * adapter draws next.
     */
    class TimeBlockAdapter extends BaseAdapter {
        private List<TimeBlockBean> timeData;
        private int type;

        public TimeBlockAdapter(List<TimeBlockBean> timeData, int type) {
            this.timeData = timeData;
            this.type = type;
        }

        @Override
        public int getCount() {
            return timeData.size();
        }

        @Override
        public Object getItem(int i) {
            return timeData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TextView btn;
            if (view == null) {
                btn = new TextView(getApplicationContext());
                // The TextView is stored as its own tag, so a recycled view is simply cast back.
                btn.setTag(btn);
                view = btn;
            } else {
                btn = (TextView) view.getTag();
            }
            if (1 == type) {
                // The cell index modulo 8 gives the column. Column 0 shows the hour label on
                // white; the other columns are blank and coloured by the bean's checked state.
                if (i % 8 == 0) {
                    btn.setText(timeData.get(i).getStatus());
                    btn.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    btn.setText("");
                    btn.setBackgroundColor(timeData.get(i).isChecked() ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.white));
                }
            } else {
                btn.setText(timeData.get(i).getStatus());
                btn.setBackgroundColor(getResources().getColor(R.color.blue));
            }
            return view;
        }
    }

    private void initListener() {
        spinner_detection_enable.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes enableValues directly, which relies on the names and values
                // lists having the same order.
                boolean enable = Boolean.parseBoolean(enableValues.get(position));

                ll_content.setVisibility(enable ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner_defense_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // "true" (all day) hides both the hour grid and the day grid.
                boolean checked = Boolean.parseBoolean(timeValues.get(spinner_defense_time.getSelectedItemPosition()));
                gv_time.setVisibility(checked ? View.GONE : View.VISIBLE);
                gv_day.setVisibility(checked ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        gv_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Column 0 holds the hour labels and cannot be toggled.
                if (position % 8 == 0) {
                    return;
                }
                // The bean is flipped in place and the clicked view is recoloured directly,
                // without refreshing the whole adapter.
                TimeBlockBean timeBlockBean = timeData.get(position);
                boolean checked = timeBlockBean.isChecked();
                timeBlockBean.setChecked(!checked);
                ((TextView) view).setBackgroundColor(!checked ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.white));
            }
        });
    }

    private void initFlowLayout() {
        //初始化触发动作标签
        if (flow != null)
            flow.removeAllViews();
        // One LayoutParams instance is shared by every tag view.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 5, 10, 5);

        for (int i = 0; i < flowData.size(); i++) {
            TextView tv_device = new TextView(AlarmSettingActivity.this);
            tv_device.setPadding(28, 10, 28, 10);
            // Enabled triggers are drawn blue with white text, and disabled ones grey with black
            // text.
            tv_device.setText(flowData.get(i).getShowName());
            tv_device.setMaxEms(10);
            tv_device.setSingleLine();
            tv_device.setBackgroundResource(flowData.get(i).getEnable() ? R.drawable.blue_border_bg_15 : R.drawable.gray_border_bg_15);
            tv_device.setTextColor(ResourceUtils.getColor(flowData.get(i).getEnable() ? R.color.white : R.color.black));
            tv_device.setLayoutParams(params);
            // finalI captures the loop index, and the click reads flowData at click time. The two
            // stay matched because the tags are rebuilt from the same list on every reload.
            final int finalI = i;
            tv_device.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TriggerBean triggerBean = flowData.get(finalI);
                    boolean enable = triggerBean.getEnable();
                    view.setBackgroundResource(!enable ? R.drawable.blue_border_bg_15 : R.drawable.gray_border_bg_15);
                    ((TextView) view).setTextColor(ResourceUtils.getColor(!enable ? R.color.white : R.color.black));
                    // The bean's enable flag is the value getTriggerParams writes on save.
                    triggerBean.setEnable(!enable);
                }
            });

            flow.addView(tv_device, params);
        }
    }

    private void initSpinner(String Enable, String senstive, String allDay) {
        //是否启用检测
        initSpinner(spinner_detection_enable, enableNames, enableValues, Enable);
        //初始化敏感度
        initSpinner(spinner_sensitivity, senstiveNames, senstiveValues, senstive);
        //初始化报警时间
        initSpinner(spinner_defense_time, timeNames, timeValues, allDay);
    }

    /**
     * Builds a fresh adapter on each call, so a reload resets the spinner to the device's current
     * value.
     */
    private void initSpinner(Spinner spinner, List<String> names, List<String> values, String currentValue) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        initSpinnerIndex(spinner, currentValue, values);
    }

    /**
     * 设置选中那个item
     *
     * @param spinner
     * @param currentValue
     * @param enableValues
     */
    private void initSpinnerIndex(Spinner spinner, String currentValue, List<String> enableValues) {
        // indexOf returns -1 for an unknown or null value, which maps to the first entry; for
        // senstive "middle" the index is 1.
        int index = enableValues.indexOf(currentValue);
        spinner.setSelection(index >= 0 ? index : 0);
    }

    /**
     * 查看移动侦测设置
     *
     * @param view
     */
    public void onMotionClick(View view) {
        initMotionData();
        // The function label changes as soon as the request is sent.
        tv_function_name.setText(ResourceUtils.getString(R.string.evttype_motion_pass));
    }

    /**
     * 查看人形侦测
     *
     * @param view
     */
    public void onPeopleDetectClick(View view) {
        initPeopleDetectData();
        tv_function_name.setText(ResourceUtils.getString(R.string.dev_motion_people));
    }

    /**
     * 确定按钮点击事件
     *
     * @param view
     */
    public void onConfirmClick(View view) {
        // timeData is empty only before any reply has been parsed, because each parse adds at
        // least the 24 hour labels; saving is skipped in that case.
        if (timeData.isEmpty()) {
            return;
        }
        // settingType, set when the last GET was sent, decides the root element and the PUT path.
        boolean isMotion = "motion".equals(settingType);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        xml.append(isMotion ? "<Motion Version=\"1.0\">" : "<PeopleDetect Version=\"1.0\">");
        // Order inside the root: Enable, Senstive, Schedule, then Trigger, followed by Track and
        // the region list for people detection.
        xml.append(getCommonParams());
        xml.append(getTriggerParams());
        //布防区域
        if (!isMotion) {
            String Track = (String) triggerOtherValue.get("Track");
            xml.append("<Track>" + Track + "</Track>");
            xml.append("<PeopleDetectRegionList Version=\"1.0\">");
            if (regions != null && regions.size() > 0) {
                for (int i = 0; i < regions.size(); i++) {
                    RegionModel region = regions.get(i);
                    xml.append("<Region Version=\"1.0\">");
                    xml.append("   <ID>" + region.ID + "</ID>");
                    xml.append("   <TopLeftX>" + region.TopLeftX + "</TopLeftX>");
                    xml.append("   <TopLeftY>" + region.TopLeftY + "</TopLeftY>");
                    xml.append("   <BottomRightX>" + region.BottomRightX + "</BottomRightX>");
                    xml.append("   <BottomRightY>" + region.BottomRightY + "</BottomRightY>");
                    xml.append("</Region>");
                }
            }
            xml.append("</PeopleDetectRegionList>");
        }
        xml.append(isMotion ? "</Motion>" : "</PeopleDetect>");

        //构造发送的body
        String body = xml.toString();
        // The request line and the XML body are separated by a blank line (CRLF CRLF), in the
        // style of an HTTP message.
        String bodyAndHead = ("motion".equals(settingType) ? "PUT /Pictures/1/Motion" : "PUT /Pictures/1/PeopleDetect") + "\r\n\r\n" + body;
        LogUtil.eAll("报警设置更新参数:" + xml.toString());
        DevicesManage.getInstance().cmd902(did, bodyAndHead, "");
        loadingDialog.showDialog();
    }

    /**
     * 获取trigger参数值
     *
     * @return
     */
    private String getTriggerParams() {
        //TriggerXML
        StringBuilder triggerBuilder = new StringBuilder();
        triggerBuilder.append("<Trigger Version=\"1.0\">");
        for (TriggerBean bean : flowData) {
            // Tags reuse the element names parsed from the reply, in the same order; Enable
            // carries the flag toggled in the tag layout.
            triggerBuilder.append("<" + bean.getOrigialName() + " Version=\"1.0\">");
            triggerBuilder.append("<Enable>" + bean.getEnable() + "</Enable>");
            // getTriggerExteraParams is called twice here; for names other than AlarmOut,
            // Snapshot, Record and PTZ it returns null.
            if (!StringUtil.isEmpty(getTriggerExteraParams(bean.getOrigialName())))
                triggerBuilder.append(getTriggerExteraParams(bean.getOrigialName()));
            triggerBuilder.append("</" + bean.getOrigialName() + ">");
        }
        triggerBuilder.append("</Trigger>");
        return triggerBuilder.toString();
    }

    /**
     * 获取Trigger属性以外的其它参数
     *
     * @param name
     * @return
     */
    private String getTriggerExteraParams(String name) {
        // Rebuilds each trigger's extra element from the value that resolveTrigger stored under
        // the matching key.
        if ("AlarmOut".equals(name)) {
            return "<AlarmOutMask>" + triggerOtherValue.get("AlarmOutMask") + "</AlarmOutMask>";
        } else if ("Snapshot".equals(name)) {
            return "<SnapshotMask>" + triggerOtherValue.get("SnapshotMask") + "</SnapshotMask>";
        } else if ("Record".equals(name)) {
            return "<RecordMask>" + triggerOtherValue.get("RecordMask") + "</RecordMask>";
        } else if ("PTZ".equals(name)) {
            StringBuilder ptz = new StringBuilder();
            List<String> ptzActionList = (List<String>) triggerOtherValue.get("ptzActionList");
            ptz.append("<PTZActionList Version=\"1.0\">");
            for (String param : ptzActionList) {
                // A limit of -1 keeps trailing empty fields, so an entry with an empty ActionNum
                // still gives three parts: "1,goto," splits into ["1", "goto", ""].
                String[] s = param.split(",", -1);
                ptz.append("<PTZAction Version=\"1.0\">");
                ptz.append("   <ChannelID>" + s[0] + "</ChannelID>");
                ptz.append("   <ActionName>" + s[1] + "</ActionName>");
                ptz.append("   <ActionNum>" + s[2] + "</ActionNum>");
                ptz.append("</PTZAction>");
            }
            ptz.append("</PTZActionList>");
            return ptz.toString();
        }
        return null;
    }

    /**
     * 获取公共参数
     *
     * @return
     */
    private String getCommonParams() {
        // Spinner positions index the parallel values lists, and the seven TimeBlock strings are
        // read from grid columns 1 to 7.
        List<String> timeBlocks = getTimeBlocks();
        //Enable
        String enable = "<Enable>" + enableValues.get(spinner_detection_enable.getSelectedItemPosition()) + "</Enable>";
        //Senstive
        String senstive = "<Senstive>" + senstiveValues.get(spinner_sensitivity.getSelectedItemPosition()) + "</Senstive>";
        //All_Day <AllDay>true</AllDay>
        String allDay = "   <AllDay>" + timeValues.get(spinner_defense_time.getSelectedItemPosition()) + "</AllDay>";
        //TimeBlockXML
        String timeBlock0 = "      <TimeBlock_0>" + timeBlocks.get(0) + "</TimeBlock_0>";
        String timeBlock1 = "      <TimeBlock_1>" + timeBlocks.get(1) + "</TimeBlock_1>";
        String timeBlock2 = "      <TimeBlock_2>" + timeBlocks.get(2) + "</TimeBlock_2>";
        String timeBlock3 = "      <TimeBlock_3>" + timeBlocks.get(3) + "</TimeBlock_3>";
        String timeBlock4 = "      <TimeBlock_4>" + timeBlocks.get(4) + "</TimeBlock_4>";
        String timeBlock5 = "      <TimeBlock_5>" + timeBlocks.get(5) + "</TimeBlock_5>";
        String timeBlock6 = "      <TimeBlock_6>" + timeBlocks.get(6) + "</TimeBlock_6>";

        String body = enable + senstive +
                "<Schedule Version=\"1.0\">" + allDay + "" +
                "   <TimeBlockList Version=\"1.0\">" + timeBlock0 + timeBlock1 + timeBlock2 + timeBlock3 + timeBlock4 + timeBlock5 + timeBlock6 + "" +
                "   </TimeBlockList>" +
                "</Schedule>";
        return body;
    }

    /**
     * 获取网格第1~7列的时间列表
     *
     * @return
     */
    private List<String> getTimeBlocks() {
        List<String> times = new ArrayList<>();
        StringBuilder time;
        // Column i is read from top to bottom at indexes i, i+8, …, i+184, joining each cell's
        // getStatus() string. For i = 1 that is indexes 1, 9, …, 185, which is 24 cells, reversing
        // what resolveTimeBlocks did.
        for (int i = 1; i < 8; i++) {
            time = new StringBuilder();
            for (int j = i; j <= 192; j += 8) {
                time.append(timeData.get(j).getStatus());
            }
            times.add(time.toString());
        }
        return times;
    }

    /**
     * 预览
     *
     * @param view
     */
    public void onPreViewClick(View view) {
        showPreViewDialog();
    }

    private void showPreViewDialog() {
        // The dialog receives the device id and the current regions, and edits come back through
        // OnDataResult.
        PreViewDialog preViewDialog = new PreViewDialog(this, did);
        preViewDialog.setOnRectDataListener(new PreViewDialog.OnRectDataListener() {
            @Override
            public void OnDataResult(List<RegionModel> regions) {
                // The dialog's list replaces regions entirely and is what onConfirmClick writes
                // for people detection.
                LogUtil.e("返回的数据 : " + JSONObject.toJSONString(regions));
                //把自己编辑过的数据返回给界面
                AlarmSettingActivity.this.regions = regions;
            }
        });
        // setRegionData is called after show(), so the dialog is already displayed when it
        // receives the regions.
        preViewDialog.show();
        //初始化区域数据
        preViewDialog.setRegionData(regions);
    }

}
