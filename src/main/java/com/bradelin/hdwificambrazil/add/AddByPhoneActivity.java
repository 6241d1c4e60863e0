/*
 * Shows the add-device layout under a fixed Chinese title and loads no data.
 */
package com.bradelin.hdwificambrazil.add;

import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;

public class AddByPhoneActivity extends BaseActivity {

	@Override
	public void initView() {
		setContentView(R.layout.activity_device_add);
		setTitle("手机直接连接设备");
	}

	@Override
	public void initData() {
	}
}
