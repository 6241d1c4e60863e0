/*
 * Sets one device's image flip mode through three checkboxes that act as a single choice: up-down,
 * left-right or center, with none checked meaning "close". initData sends GET /Images/1/Basic.
 * resolveResult stores the reply's fields and checks the matching box. Every checkbox change calls
 * update, which sends the whole Basic element back as a PUT. The four fields other than flipMode
 * are only carried from the reply into each PUT.
 */
package com.bradelin.hdwificambrazil.setting.advanced;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.util.ResourceUtils;

import org.dom4j.Element;

/**
 * 镜像设置
 */
public class MirrorSettingActivity extends BaseActivity {

    private CheckBox cb_up_down;
    private CheckBox cb_left_right;
    private CheckBox cb_center;
    /**
     * Holds close, updown, leftright or center. It is set by the reply, by checking a box, or to
     * close in update when no box is checked.
     */
    private String flipMode;
    /**
     * This and the next three fields are not shown or edited here; they are kept so update can
     * return the values read from the device.
     */
    private String powerLineFrequencyMode;
    private String noiseReduce;
    private String backlightCompensation;
    private String wideDynamicRange;

    @Override
    public void initView() {
        setContentView(R.layout.activity_setting_mirror);
        setTitle(ResourceUtils.getString(R.string.dev_set_mirror));
        cb_up_down = (CheckBox) findViewById(R.id.cb_up_down);
        cb_up_down.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking a box unchecks the other two. Their listeners run first and call update
                // while flipMode still holds the old mode, so checking up-down while left-right is
                // checked sends leftright and then updown. Unchecking a box (b false) only calls
                // update.
                if (b) {
                    cb_left_right.setChecked(false);
                    cb_center.setChecked(false);
                    flipMode = "updown";
                }
                update();
            }
        });
        cb_left_right = (CheckBox) findViewById(R.id.cb_left_right);
        cb_left_right.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    cb_up_down.setChecked(false);
                    cb_center.setChecked(false);
                    flipMode = "leftright";
                }
                update();
            }
        });
        cb_center = (CheckBox) findViewById(R.id.cb_center);
        cb_center.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    cb_up_down.setChecked(false);
                    cb_left_right.setChecked(false);
                    flipMode = "center";
                }
                update();
            }
        });

    }

    @Override
    public void initData() {

        // did is read here; both the GET below and every later update use it.
        did = getIntent().getStringExtra("did");
        String cmd = "GET /Images/1/Basic";
        DevicesManage.getInstance().cmd902(did, cmd, "");
        LogUtil.e("发送cmd = " + cmd);
        loadingDialog.showDialog();
    }

    @Override
    protected void resolveResult(Element element) {
        String nodeName = element.getName();
        if ("Basic".equals(nodeName)) {
            flipMode = element.elementTextTrim("FlipMode");//close updown leftright center
            powerLineFrequencyMode = element.elementTextTrim("powerLineFrequencyMode");
            noiseReduce = element.elementTextTrim("NoiseReduce");
            backlightCompensation = element.elementTextTrim("BLC");
            wideDynamicRange = element.elementTextTrim("WDR");
            // setChecked fires that box's listener, so loading the reply also sends a PUT, with
            // flipMode rewritten in lower case. Close or any other value leaves every box
            // unchecked and sends nothing.
            if ("leftright".equalsIgnoreCase(flipMode)) {
                cb_left_right.setChecked(true);
            } else if ("updown".equalsIgnoreCase(flipMode)) {
                cb_up_down.setChecked(true);
            } else if ("center".equalsIgnoreCase(flipMode)) {
                cb_center.setChecked(true);
            }
        }
    }

    public void update() {

        // Example: unchecking the only checked box leaves all three unchecked, so FlipMode is sent
        // as close.
        if (!cb_up_down.isChecked() && !cb_left_right.isChecked() && !cb_center.isChecked()) {
            flipMode = "close";
        }

        String powerLineFrequencyModeStr = "   <powerLineFrequencyMode>" + powerLineFrequencyMode + "</powerLineFrequencyMode>";
        String noiseReduceStr = "   <NoiseReduce>" + noiseReduce + "</NoiseReduce>";
        String backlightCompensationStr = "   <BLC>" + backlightCompensation + "</BLC>";
        String wideDynamicRangeStr = "   <WDR>" + wideDynamicRange + "</WDR>";
        String flipModeStr = "   <FlipMode>" + flipMode + "</FlipMode>";

        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<Basic Version=\"1.0\">" +
                powerLineFrequencyModeStr +
                noiseReduceStr +
                backlightCompensationStr +
                wideDynamicRangeStr +
                flipModeStr +
                "</Basic>";
        LogUtil.e("镜像配置参数：" + xml);
        // Same form as the GET, with a blank line (\r\n\r\n) between the request line and the XML
        // body.
        DevicesManage.getInstance().cmd902(did, "PUT /Images/1/Basic\r\n\r\n" + xml, "");
        loadingDialog.showDialog();
    }
}
