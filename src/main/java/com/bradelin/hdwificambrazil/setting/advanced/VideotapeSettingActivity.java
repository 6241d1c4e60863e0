/*
 * Shows and edits a device's weekly recording schedule as a grid of 24 rows by 8 columns. initData
 * asks the device for its schedule with a GET command. When the RecordSchedule reply reaches
 * resolveResult, resolveTimeBlocks turns the day strings into cells, the stream tab is set, and
 * initGridView binds adapters for the hour grid and the day header. Taps toggle cells in timeData,
 * the list that the grid adapter and getTimeBlocks both read. onApplicationClick folds the grid
 * back into seven strings and sends them with a PUT command, so a schedule has to be loaded first.
 */
package com.bradelin.hdwificambrazil.setting.advanced;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.model.advance.TimeBlockBean;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.util.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * 设备录像设置界面
 **/
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public class VideotapeSettingActivity extends BaseActivity {

    private RadioGroup rg_tabs;
    private GridView gv_time, gv_day;
    /**
     * 24*7的抽象
     */
    private List<TimeBlockBean> timeData = new ArrayList<>(24 * 8);
    /**
     * Labels for the 8 header columns: an "all" entry, then Sunday to Saturday. They are built
     * once, in initGridView.
     */
    private List<TimeBlockBean> days = new ArrayList<>();
    /**
     * 当前选项（主/子码流）
     */
    private String streamType;

    @Override
    public void initView() {
        setContentView(R.layout.activity_setting_videotape);
        setTitle(ResourceUtils.getString(R.string.record_set));
        rg_tabs = (RadioGroup) findViewById(R.id.rg_tabs);
        gv_time = (GridView) findViewById(R.id.gv_time);
        gv_day = (GridView) findViewById(R.id.gv_day);
        initListener();
    }

    private void initListener() {
        rg_tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Updates the tracked stream type whenever a tab is checked, including when
                // resolveResult checks one from the device's reply.
                streamType = (checkedId == R.id.btn_main ? "main" : "sub");
                rg_tabs.check(checkedId);
            }
        });
        gv_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Column 0 of each 8-cell row holds the hour label, so taps there are ignored;
                // positions 0, 8 and 16 are 00:00, 01:00 and 02:00.
                if (position % 8 == 0) return;
                TimeBlockBean timeBlockBean = timeData.get(position);
                boolean isChecked = timeBlockBean.isChecked();
                // isChecked still holds the old value, so a cell that was checked turns white and
                // one that was unchecked turns colorPrimary.
                timeBlockBean.setChecked(!isChecked);
                ((TextView)view).setBackgroundColor(isChecked ? getResources().getColor(R.color.white) : getResources().getColor(R.color.colorPrimary));
            }
        });
    }

    @Override
    public void initData() {
        // did is an inherited field; onApplicationClick later sends the PUT to the same device.
        did = getIntent().getStringExtra("did");
        // 检测录像设置配置
        String cmd = "GET /Record/1/RecordSchedule";
        DevicesManage.getInstance().cmd902(did, cmd, "");
        loadingDialog.showDialog();
    }

    @Override
    protected void resolveResult(Element element) {
        // Only RecordSchedule replies are handled; elements with any other name are ignored.
        if ("RecordSchedule".equals(element.getName())) {
            // 初始化streamType
            streamType = element.elementTextTrim("StreamType");
            // 从xml中解析timeData
            Element schedule = element.element("Schedule");
            // Assumes the reply contains both Schedule and TimeBlockList. Their children are taken
            // in document order, and resolveTimeBlocks maps child n to grid column n+1.
            Element timeBlockList = schedule.element("TimeBlockList");
            List<Element> timeBlocks = timeBlockList.elements();
            // timeData must be rebuilt before initGridView so that the new adapter renders the
            // parsed schedule.
            resolveTimeBlocks(timeBlocks);
            // 初始化rg_tabs
            rg_tabs.check("main".equals(streamType) ? R.id.btn_main : R.id.btn_sub);
            // 初始化gridView
            initGridView();
        }
    }

    private void initGridView() {
        // The grid adapter shares timeData, so a toggle in the click listener changes what it
        // renders.
        TimeBlockAdapter timeBlockAdapter = new TimeBlockAdapter(timeData, 1);
        gv_time.setAdapter(timeBlockAdapter);
        // The header is filled only on the first reply, so later replies do not append a second
        // set of 8 labels.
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
        // The day header uses type 2, which paints every cell blue with its label.
        gv_day.setAdapter(new TimeBlockAdapter(days, 2));
    }
    /** 应用当前设置 **/
    public void onApplicationClick(View view) {
        // Nothing is sent before a schedule has been loaded, since getTimeBlocks reads positions
        // up to 191.
        if (timeData.isEmpty()) return;
        List<String> timeBlocks = getTimeBlocks();
        // The stream type comes from the checked tab, not from the streamType field. TimeBlock_n
        // holds timeBlocks.get(n), which is grid column n+1.
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>")
                .append("<RecordSchedule Version=\"1.0\">")
                .append("   <StreamType>" + ((rg_tabs.getCheckedRadioButtonId() == R.id.btn_main) ? "main" : "sub") + "</StreamType> ")
                .append("   <Schedule Version=\"1.0\">")
                .append("      <AllDay>false</AllDay>")
                .append("      <TimeBlockList Version=\"1.0\">")
                .append("         <TimeBlock_0>" + timeBlocks.get(0) + "</TimeBlock_0>")
                .append("         <TimeBlock_1>" + timeBlocks.get(1) + "</TimeBlock_1>")
                .append("         <TimeBlock_2>" + timeBlocks.get(2) + "</TimeBlock_2>")
                .append("         <TimeBlock_3>" + timeBlocks.get(3) + "</TimeBlock_3>")
                .append("         <TimeBlock_4>" + timeBlocks.get(4) + "</TimeBlock_4>")
                .append("         <TimeBlock_5>" + timeBlocks.get(5) + "</TimeBlock_5>")
                .append("         <TimeBlock_6>" + timeBlocks.get(6) + "</TimeBlock_6>")
                .append("      </TimeBlockList>")
                .append("   </Schedule>")
                .append("</RecordSchedule>");
        String cmd = sb.toString();
        LogUtil.eAll(sb.toString());
        // A blank line (CRLF CRLF) separates the request line from the XML body, as in an HTTP
        // request.
        DevicesManage.getInstance().cmd902(did, "PUT /Record/1/RecordSchedule\r\n\r\n" + cmd, "");
        loadingDialog.showDialog();
    }

    /**
     * 解析从timeData得到timeBlocks
     */
    private List<String> getTimeBlocks() {
        List<String> timeBlocks = new ArrayList<>();

        // Each i from 1 to 7 is one day column of the grid, read from top to bottom.
        for (int i = 1; i < 8; i++) {
            StringBuilder sb = new StringBuilder();
            // For i = 1 this reads positions 1, 9, 17 … 185, which is 24 cells; the next step
            // would be 193, past the bound of 192. So each string joins exactly 24 statuses in
            // hour order.
            for (int j = i; j <= 24 * 8; j += 8) {
                TimeBlockBean timeBlockBean = timeData.get(j);
                sb.append(timeBlockBean.getStatus());
            }
            timeBlocks.add(sb.toString());
        }
        return timeBlocks;
    }

    /**
     * 解析从xml得到的timeBlocks
     */
    private void resolveTimeBlocks(List<Element> timeBlocks) {
        // Keys are grid positions (row * 8 + column), so the label column and each day column can
        // be written independently.
        Map<Integer, TimeBlockBean> map = new HashMap<>();
        // i runs up to timeBlocks.size() inclusive: i = 0 fills the label column, and each later i
        // reads child i-1.
        for (int i = 0; i <= timeBlocks.size(); i++) {
            if (i == 0) {
                int j = 0, h = i;
                for (; j < 24 * 8; j += 8) {
                    // Writes "00:00" at position 0, "01:00" at 8, and so on to "23:00" at 184;
                    // hours below 10 get a leading zero.
                    map.put(j, new TimeBlockBean((h < 10 ? "0" + h : h) + ":00"));
                    h++;
                }
            } else {
                int end = 2;
                String timeBlock = timeBlocks.get(i - 1).getTextTrim();
                // Cuts the text into 2-character pieces, one per hour, going down column i in
                // steps of 8. For i = 1, characters 0–1 land at position 1 and characters 2–3 at
                // position 9.
                for (int j = 0, k = i; j < timeBlock.length(); j = end, end += 2, k += 8) {
                    map.put(k, new TimeBlockBean(timeBlock.substring(j, end)));
                }
            }
        }
        // Copies entries by ascending key from 0 to map.size()-1, which gives row-major order. The
        // result is contiguous when every key in that range was written.
        timeData.clear();
        for (int i = 0; i < map.size(); i++) {
            timeData.add(map.get(i));
        }
    }

    /**
     * Renders either the schedule grid (type 1) or the day header (any other type) as plain
     * TextViews over the list it is given.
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
        public Object getItem(int position) {
            return timeData.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv_time = null;
            // The new TextView is its own tag, so a recycled view is cast back from getTag.
            if (convertView == null) {
                tv_time = new TextView(getApplicationContext());
                convertView = tv_time;
                convertView.setTag(tv_time);
            } else {
                tv_time = (TextView) convertView.getTag();
            }

            if (1 == type) {
                // Column 0 shows the hour label on white. Other cells show no text and are
                // coloured by their checked state, matching the click listener.
                if (position % 8 == 0) {
                    tv_time.setText(timeData.get(position).getStatus());
                    tv_time.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    tv_time.setText("");
                    tv_time.setBackgroundColor(timeData.get(position).isChecked() ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.white));
                }
            } else {
                tv_time.setText(timeData.get(position).getStatus());
                tv_time.setBackgroundColor(getResources().getColor(R.color.blue));
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
