/*
 * Shows the Wi-Fi settings layout; initData loads nothing, and no device command is sent.
 */
package com.bradelin.hdwificambrazil.setting.advanced;

import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;

/**
 * Wifi设置
 **/
public class WifiSettingActivity extends BaseActivity {

    @Override
    public void initView() {
        setContentView(R.layout.activity_setting_wifi);
    }

    @Override
    public void initData() {

    }
}
