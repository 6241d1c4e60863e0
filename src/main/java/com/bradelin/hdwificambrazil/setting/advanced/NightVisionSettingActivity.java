/*
 * Edits one device's infrared-cut (day/night) settings through four spinners and a switch-time
 * seek bar. initData sends GET /Images/1/IrCutFilter. resolveResult takes an IrCutFillter reply,
 * selects spinner items by their device values, sets the seek bar and keeps seven other fields as
 * text. onConfirmClick maps the selected positions back to device values and sends the whole
 * element as a PUT, returning the seven kept fields unchanged. Each spinner has a names list for
 * display and a values list at the same indices for the device.
 */
package com.bradelin.hdwificambrazil.setting.advanced;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.util.ResourceUtils;

import java.util.Arrays;
import java.util.List;

import org.dom4j.Element;

/**
 * 夜视设置
 */
public class NightVisionSettingActivity extends BaseActivity {

    private Spinner spinner_night_vision_mode;
    private Spinner spinner_image_mode;
    private Spinner spinner_ircut_mode;
    private Spinner spinner_ircut_reverse;
    private TextView tv_time;
    private SeekBar cb_time;

    /**
     * One label used as both names and values; its selection is neither taken from the reply nor
     * sent.
     */
    private List<String> nightVisionNames = Arrays.asList(ResourceUtils.getString(R.string.config_ircut_night_normal));
    /**
     * Display labels, index-aligned with irCutModeValues: position 2 shows the night label and
     * sends "night".
     */
    private List<String> irCutModeNames = Arrays.asList(
            ResourceUtils.getString(R.string.dev_ircut_mode_auto_passive),
            ResourceUtils.getString(R.string.dev_ircut_mode_daytime),
            ResourceUtils.getString(R.string.dev_ircut_mode_night),
            ResourceUtils.getString(R.string.dev_ircut_mode_auto_active),
            ResourceUtils.getString(R.string.dev_ircut_mode_timing));
    private List<String> irCutModeValues = Arrays.asList("passivity", "day", "night", "initiative", "time");
    private List<String> imageModeNames = Arrays.asList(
            ResourceUtils.getString(R.string.dev_ircut_image_normal),
            ResourceUtils.getString(R.string.dev_ircut_image_Face),
            ResourceUtils.getString(R.string.dev_color_mode_auto)
    );
    /**
     * Aligned with imageModeNames, so the third label selects "licenseplate".
     */
    private List<String> imageModeValues = Arrays.asList("normal", "facenoexposure", "licenseplate");
    private List<String> irCutReverseNames = Arrays.asList(
            ResourceUtils.getString(R.string.on),
            ResourceUtils.getString(R.string.palyback_close)
    );
    /**
     * Index 0 (the on label) maps to "true" and index 1 (the close label) maps to "positive".
     */
    private List<String> irCutReverseValues = Arrays.asList("true", "positive");


    @Override
    public void initView() {
        setContentView(R.layout.activity_setting_night_vision);
        setTitle(ResourceUtils.getString(R.string.dev_set_ircut));
        spinner_night_vision_mode = findViewById(R.id.spinner_night_vision_mode);
        spinner_image_mode = findViewById(R.id.spinner_image_mode);
        spinner_ircut_mode = findViewById(R.id.spinner_ircut_mode);
        spinner_ircut_reverse = findViewById(R.id.spinner_ircut_reverse);
        tv_time = findViewById(R.id.tv_time);
        cb_time = findViewById(R.id.cb_time);
        // The bar only mirrors its value into tv_time; nothing is sent until onConfirmClick reads
        // getProgress.
        cb_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                tv_time.setText(i + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void initData() {
        did = getIntent().getStringExtra("did");
        DevicesManage.getInstance().cmd902(did, "GET /Images/1/IrCutFilter", "");
    }

    @Override
    protected void resolveResult(Element element) {
        String name = element.getName();
        // Compared exactly as spelled; onConfirmClick writes the same root name.
        if ("IrCutFillter".equals(name)) {
            String mode = element.elementTextTrim("Mode");// passivity day night initiative  time
            String switchTime = element.elementTextTrim("SwitchTime");
            String irCutReverse = element.elementTextTrim("IrCutReverse");
            String imageMode = element.elementTextTrim("ImageMode");
            // The spinners get their adapters only here, so until a reply arrives they have none.
            initSpinner(imageMode, mode, irCutReverse);

            // SwitchTime must be a decimal integer for parseInt; the label shows the raw text.
            cb_time.setProgress(Integer.parseInt(switchTime));
            tv_time.setText(switchTime);

            // These seven values have no control on this screen; onConfirmClick sends them back as
            // read.
            dayStartTime = element.elementTextTrim("DayStartTime");
            dayEndTime = element.elementTextTrim("DayEndTime");
            sensitivity = element.elementTextTrim("Sensitivity");
            colorLastTime = element.elementTextTrim("ColorLastTime");
            variableInfraredThreshold = element.elementTextTrim("VariableInfraredThreshold");
            variableWhiteThreshold = element.elementTextTrim("VariableWhiteThreshold");
            enableLight = element.elementTextTrim("EnableLight");
        }
    }

    private void initSpinner(String imageModeValue, String modeValue, String irCutReverseValue) {
        // With one entry, indexOf gives 0 or -1, and both select position 0.
        initSpinner(spinner_night_vision_mode, nightVisionNames, nightVisionNames, "");
        initSpinner(spinner_image_mode, imageModeNames, imageModeValues, imageModeValue);
        initSpinner(spinner_ircut_mode, irCutModeNames, irCutModeValues, modeValue);
        initSpinner(spinner_ircut_reverse, irCutReverseNames, irCutReverseValues, irCutReverseValue);
    }

    private void initSpinner(Spinner spinner, List<String> names, List<String> values, String value) {
        // The names are what the spinner shows; the values list only picks the first selection
        // here and is looked up again in onConfirmClick.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        initSpinnerIndex(spinner, value, values);
    }

    private void initSpinnerIndex(Spinner spinner, String value, List<String> valueNames) {
        // Example: "night" in irCutModeValues gives 2; a value missing from the list, or null,
        // falls back to position 0, the first item.
        int indexOf = valueNames.indexOf(value);
        if (indexOf < 0) {
            indexOf = 0;
        }
        spinner.setSelection(indexOf);
    }

    /**
     * Copies from the last IrCutFillter reply, held between resolveResult and onConfirmClick.
     */
    String dayStartTime;
    String dayEndTime;
    String sensitivity;
    String colorLastTime;
    String variableInfraredThreshold;
    String variableWhiteThreshold;
    String enableLight;

    /**
     * If no reply has arrived, the spinners have no adapter, getSelectedItemPosition is -1, and
     * nothing is sent.
     */
    public void onConfirmClick(View view) {
        if (spinner_ircut_mode.getSelectedItemPosition() < 0) {
            return;
        }
        // Checking only this spinner is enough because initSpinner gives all four spinners
        // adapters and selections in the same call. Each position indexes its matching values
        // list, so position 3 here sends "initiative".
        String modeStr = "   <Mode>" + irCutModeValues.get(spinner_ircut_mode.getSelectedItemPosition()) + "</Mode>";
        String dayStartTimeStr = "   <DayStartTime>" + dayStartTime + "</DayStartTime>";
        String dayEndTimeStr = "   <DayEndTime>" + dayEndTime + "</DayEndTime>";
        String sensitivityStr = "   <Sensitivity>" + sensitivity + "</Sensitivity>";
        // Taken from the bar rather than the reply, so a drag made before confirming is the value
        // sent.
        String switchTimeStr = "   <SwitchTime>" + cb_time.getProgress() + "</SwitchTime>";
        String irCutReverseStr = "   <IrCutReverse>" + irCutReverseValues.get(spinner_ircut_reverse.getSelectedItemPosition()) + "</IrCutReverse>";
        String colorLastTimeStr = "   <ColorLastTime>" + colorLastTime + "</ColorLastTime>";
        String imageModeStr = "   <ImageMode>" + imageModeValues.get(spinner_image_mode.getSelectedItemPosition()) + "</ImageMode>";
        String variableInfraredThresholdStr = "   <VariableInfraredThreshold>" + variableInfraredThreshold + "</VariableInfraredThreshold>";
        String variableWhiteThresholdStr = "   <VariableWhiteThreshold>" + variableWhiteThreshold + "</VariableWhiteThreshold>";
        String enableLightStr = "   <EnableLight>" + enableLight + "</EnableLight>";

        // Eleven child elements in a fixed order; all of them are sent on every confirm, even when
        // only one spinner changed.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                "<IrCutFillter Version=\"1.0\">" +
                modeStr + dayStartTimeStr + dayEndTimeStr + sensitivityStr + switchTimeStr + irCutReverseStr + colorLastTimeStr + imageModeStr + variableInfraredThresholdStr +
                variableWhiteThresholdStr + enableLightStr + "</IrCutFillter>";

        LogUtil.e("FTP配置参数：" + xml);
        // Request line, blank line (\r\n\r\n), then the XML body, as in the GET path.
        DevicesManage.getInstance().cmd902(did, "PUT /Images/1/IrCutFilter\r\n\r\n" + xml, "");
        loadingDialog.showDialog();
    }
}
