/*
 * Shows one device's settings menu. The titles from TITLES are turned into strings and shown in a
 * plain list. A tap starts the class at the same index in SCREENS, passing the did and the stored
 * PTZ step value. Nothing is loaded from the device here; each screen it opens does its own work.
 */
package com.bradelin.hdwificambrazil.setting;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.setting.advanced.AlarmSettingActivity;
import com.bradelin.hdwificambrazil.setting.advanced.EmailSettingActivity;
import com.bradelin.hdwificambrazil.setting.advanced.EncoderSettingActivity;
import com.bradelin.hdwificambrazil.setting.advanced.FTPSettingActivity;
import com.bradelin.hdwificambrazil.setting.advanced.ImageSettingActivity;
import com.bradelin.hdwificambrazil.setting.advanced.MirrorSettingActivity;
import com.bradelin.hdwificambrazil.setting.advanced.NightVisionSettingActivity;
import com.bradelin.hdwificambrazil.setting.advanced.OSDSettingActivity;
import com.bradelin.hdwificambrazil.setting.advanced.PrivacySettingActivity;
import com.bradelin.hdwificambrazil.setting.advanced.SDCardSettingActivity;
import com.bradelin.hdwificambrazil.setting.advanced.SystemSettingActivity;
import com.bradelin.hdwificambrazil.setting.advanced.TimingCaptureSettingActivity;
import com.bradelin.hdwificambrazil.setting.advanced.VideotapeSettingActivity;
import com.bradelin.hdwificambrazil.setting.advanced.WifiSettingActivity;
import com.bradelin.hdwificambrazil.setting.advanced.WiredSettingActivity;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of one device (extra "did"), which the device dialog's "advanced" button opens:
 * a row a settings screen, named by its title; a row opens its screen with the same "did".
 */
public class DeviceSettingActivity extends BaseActivity {

    /** Row titles, and the screens they open. */
    private static final int[] TITLES = {R.string.dev_set_time, R.string.dev_alarm_set, R.string.record_set,
            R.string.device_setting_timing_capture, R.string.sdcard_set, R.string.dev_stream, R.string.dev_config_picture,
            R.string.dev_set_mirror, R.string.dev_set_ircut, R.string.dev_set_osd, R.string.dev_Mosaic,
            R.string.dev_mail_set, R.string.dev_ftp_set, R.string.dev_network_set, R.string.device_setting_wifi,
            R.string.dev_set_info, R.string.device_setting_p2p_password, R.string.dev_ptz_speed,
            R.string.device_setting_infrared, R.string.device_setting_clock, R.string.device_setting_wifi_deploy,
            R.string.device_setting_update_device};
    /**
     * Must keep the same length and order as TITLES, because the tapped row's position indexes
     * both arrays; a row added to one array and not the other moves every later row onto the wrong
     * screen or goes past the end. The first entry is written out with its full package because
     * the plain name TimeSettingActivity, used for the clock row, refers to the class in this
     * package.
     */
    private static final Class<?>[] SCREENS = {
            com.bradelin.hdwificambrazil.setting.advanced.TimeSettingActivity.class,
            AlarmSettingActivity.class, VideotapeSettingActivity.class, TimingCaptureSettingActivity.class,
            SDCardSettingActivity.class, EncoderSettingActivity.class, ImageSettingActivity.class,
            MirrorSettingActivity.class, NightVisionSettingActivity.class, OSDSettingActivity.class,
            PrivacySettingActivity.class, EmailSettingActivity.class, FTPSettingActivity.class,
            WiredSettingActivity.class, WifiSettingActivity.class, SystemSettingActivity.class,
            UpdateP2PPasswordActivity.class, GimbalStepSizeActivity.class, InfraredSettingActivity.class,
            TimeSettingActivity.class, WifiDeployActivity.class, UpadateDeviceActivity.class};

    @Override
    public void initView() {
        setContentView(R.layout.activity_device_setting);
        setTitle(ResourceUtils.getString(R.string.device_setting_title));
        setLeftImageVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        // Built in TITLES order, which is what keeps list positions lined up with SCREENS.
        List<String> titles = new ArrayList<>();
        for (int title : TITLES) {
            titles.add(ResourceUtils.getString(title));
        }
        ListView list = (ListView) findViewById(R.id.device_setting_list);
        list.setAdapter(new ArrayAdapter<>(this, R.layout.common_textview, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every screen gets the same two extras, whichever row was tapped.
                Intent intent = new Intent(DeviceSettingActivity.this, SCREENS[position]);
                // did is not declared in this class, so it comes from BaseActivity.
                intent.putExtra("did", did);
                // Read fresh on each tap, so a value saved on the step screen reaches the next
                // screen that opens; it falls back to 5 when nothing is stored.
                intent.putExtra("StepSpeed", SPUtil.getInt("StepSpeed", 5)); // the PTZ step screen marks it
                startActivity(intent);
            }
        });
    }
}
