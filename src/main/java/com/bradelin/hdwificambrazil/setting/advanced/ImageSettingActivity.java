/*
 * Shows live video from one device while the user tunes five picture values (brightness, contrast,
 * saturation, hue, sharpness) with seek bars. initView wires the bars and labels, reads did and
 * opens the video stream. initData then sends GET /Images/1/Color, and resolveResult passes a
 * Color or Image reply to initProcess, which fills the labels and bars. Once the first Color reply
 * sets initFinished, every bar change rebuilds the whole Color XML in update and sends it as a
 * PUT. onDestroy closes the stream that initView opened.
 */
package com.bradelin.hdwificambrazil.setting.advanced;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.util.ResourceUtils;

import org.dom4j.Element;

/**
 * 图像设置
 */
public class ImageSettingActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    private SeekBar seekbar_brightness;
    private SeekBar seekbar_contrast;
    private SeekBar seekbar_saturation;
    private SeekBar seekbar_hue;
    private SeekBar seekbar_sharpness;
    private TextView tv_brightness;
    private TextView tv_contrast;
    private TextView tv_saturation;
    private TextView tv_hue;
    private TextView tv_sharpness;
    /**
     * Video view from the layout; startMonitor binds it to did on channel 0 and stopMonitor
     * unbinds it.
     */
    private Monitor monitor;
    /**
     * Stays false until the first Color reply is applied, so the setProgress calls made while
     * filling the bars do not send a PUT back to the device.
     */
    private boolean initFinished;
    /**
     * Mode text from the latest reply, kept only so update can send it back unchanged; no control
     * on this screen edits it.
     */
    private String mode;


    @Override
    public void initView() {
        setContentView(R.layout.activity_setting_image);
        setTitle(ResourceUtils.getString(R.string.dev_config_picture));
        monitor = findViewById(R.id.single_monitor);
        seekbar_brightness = (SeekBar) findViewById(R.id.seekbar_brightness);
        seekbar_brightness.setOnSeekBarChangeListener(this);
        seekbar_contrast = (SeekBar) findViewById(R.id.seekbar_contrast);
        seekbar_contrast.setOnSeekBarChangeListener(this);
        seekbar_saturation = (SeekBar) findViewById(R.id.seekbar_saturation);
        seekbar_saturation.setOnSeekBarChangeListener(this);
        seekbar_hue = (SeekBar) findViewById(R.id.seekbar_hue);
        seekbar_hue.setOnSeekBarChangeListener(this);
        seekbar_sharpness = (SeekBar) findViewById(R.id.seekbar_sharpness);
        seekbar_sharpness.setOnSeekBarChangeListener(this);

        tv_brightness = (TextView) findViewById(R.id.tv_brightness);
        tv_contrast = (TextView) findViewById(R.id.tv_contrast);
        tv_saturation = (TextView) findViewById(R.id.tv_saturation);
        tv_hue = (TextView) findViewById(R.id.tv_hue);
        tv_sharpness = (TextView) findViewById(R.id.tv_sharpness);

        // did must be set before startMonitor below and before initData sends its GET, because
        // both use it.
        did = getIntent().getStringExtra("did");
        startMonitor();
    }

    @Override
    public void initData() {
        // The reply comes back through resolveResult with a Color root element.
        DevicesManage.getInstance().cmd902(did, "GET /Images/1/Color", "");
        loadingDialog.showDialog();

    }

    @Override
    protected void resolveResult(Element element) {
        String name = element.getName();
        // A Color root holds the values directly; an Image root wraps them in a Color child, which
        // resolveDefaultData unwraps.
        if ("Color".equals(name)) {
            resolveCurrentData(element);
        } else if ("Image".equals(name)) {
            resolveDefaultData(element);
        }
    }

    private void resolveCurrentData(Element element) {
        mode = element.element("Mode").getTextTrim();
        String brightness = element.element("Brightness").getTextTrim();
        String contrast = element.element("Contrast").getTextTrim();
        String saturation = element.element("Saturation").getTextTrim();
        String hue = element.element("Hue").getTextTrim();
        String sharpness = element.element("Sharpness").getTextTrim();
        initProcess(brightness, contrast, saturation, hue, sharpness);
        // Only this path sets the flag, and only after initProcess. An Image reply that arrives
        // later goes through initProcess with the flag already true, so each bar it moves sends a
        // PUT.
        initFinished = true;
    }

    private void resolveDefaultData(Element element) {
        Element colorElement = element.element("Color");
        mode = colorElement.element("Mode").getTextTrim();
        String brightness = colorElement.element("Brightness").getTextTrim();
        String contrast = colorElement.element("Contrast").getTextTrim();
        String saturation = colorElement.element("Saturation").getTextTrim();
        String hue = colorElement.element("Hue").getTextTrim();
        String sharpness = colorElement.element("Sharpness").getTextTrim();

        initProcess(brightness, contrast, saturation, hue, sharpness);
    }

    /**
     * Each string must be a decimal integer for Integer.parseInt; for example "60" sets the label
     * to 60 and the bar to position 60.
     */
    private void initProcess(String brightness, String contrast, String saturation, String hue, String sharpness) {
        tv_brightness.setText(brightness);
        seekbar_brightness.setProgress(Integer.parseInt(brightness));
        tv_contrast.setText(contrast);
        seekbar_contrast.setProgress(Integer.parseInt(contrast));
        tv_saturation.setText(saturation);
        seekbar_saturation.setProgress(Integer.parseInt(saturation));
        tv_hue.setText(hue);
        seekbar_hue.setProgress(Integer.parseInt(hue));
        tv_sharpness.setText(sharpness);
        seekbar_sharpness.setProgress(Integer.parseInt(sharpness));

    }

    private void update() {
        // mode is echoed as read, and the five numbers come from the current bar positions, so
        // each call sends all five values even when only one changed.
        String modeStr = "   <Mode>" + mode + "</Mode>";
        String brightnessStr = "   <Brightness>" + seekbar_brightness.getProgress() + "</Brightness>";
        String contrastStr = "   <Contrast>" + seekbar_contrast.getProgress() + "</Contrast>";
        String saturationStr = "   <Saturation>" + seekbar_saturation.getProgress() + "</Saturation>";
        String hueStr = "   <Hue>" + seekbar_hue.getProgress() + "</Hue>";
        String sharpnessStr = "   <Sharpness>" + seekbar_sharpness.getProgress() + "</Sharpness>";

        // For example, a brightness bar at 60 contributes "<Brightness>60</Brightness>" inside the
        // single Color element.
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<Color Version=\"1.0\">" +
                modeStr +
                brightnessStr +
                contrastStr +
                saturationStr +
                hueStr +
                sharpnessStr +
                "</Color>";
        LogUtil.e("图像配置参数：" + xml);
        // The command is a request line, a blank line (\r\n\r\n) and then the XML body.
        DevicesManage.getInstance().cmd902(did, "PUT /Images/1/Color\r\n\r\n" + xml, "");
        loadingDialog.showDialog();

    }

    /**
     * Moving the bars to 50 while initFinished is true fires onProgressChanged for each bar whose
     * value changes, so this can send up to five PUTs in a row.
     */
    public void onRecoveryClick(View view) {
        tv_brightness.setText("50");
        seekbar_brightness.setProgress(50);
        tv_contrast.setText("50");
        seekbar_contrast.setProgress(50);
        tv_saturation.setText("50");
        seekbar_saturation.setProgress(50);
        tv_hue.setText("50");
        seekbar_hue.setProgress(50);
        tv_sharpness.setText("50");
        seekbar_sharpness.setProgress(50);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so once initialized, programmatic changes (from onRecoveryClick or
        // a later reply) send updates just as drags do.
        if (!initFinished) {
            return;
        }
        // The bar's view id picks which label mirrors the new value; every branch then sends the
        // full set of values.
        int id = seekBar.getId();
        if (R.id.seekbar_brightness == id) {
            tv_brightness.setText(progress + "");
            update();
        } else if (R.id.seekbar_contrast == id) {
            tv_contrast.setText(progress + "");
            update();
        } else if (R.id.seekbar_saturation == id) {
            tv_saturation.setText(progress + "");
            update();
        } else if (R.id.seekbar_hue == id) {
            tv_hue.setText(progress + "");
            update();
        } else if (R.id.seekbar_sharpness == id) {
            tv_sharpness.setText(progress + "");
            update();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * 创建监视器，用于显示画面
     */
    private void startMonitor() {
        monitor.setDID(did);
        monitor.setMchannel(0);
        DevicesManage.getInstance().regAVListener(did, 0, monitor);
        // Channel "0" matches the listener registered just above; stopMonitor closes the same
        // channel.
        DevicesManage.getInstance().openVideoStream(did, "0", "5", "yes");
    }

    /***
     * 关闭视频监听，关闭视频流
     */
    private void stopMonitor() {
        // Undoes startMonitor in reverse: first the listener, then the stream, then the monitor's
        // own binding.
        DevicesManage.getInstance().unregAVListener(did, 0, monitor);
        DevicesManage.getInstance().closeVideoStream(did, "0");
        monitor.setDID("");
        monitor.setMchannel(-1);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the stream opened in initView is closed as the activity
        // goes away.
        stopMonitor();
    }
}
