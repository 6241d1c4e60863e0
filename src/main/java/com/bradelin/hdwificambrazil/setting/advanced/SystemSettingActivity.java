/*
 * A screen whose three buttons each send one system PUT command (factory default, FactoryDefaultV2
 * and reboot) with no body, then show the loading dialog; nothing is requested on entry, and
 * resolveResult ignores replies.
 */
package com.bradelin.hdwificambrazil.setting.advanced;

import android.view.View;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.util.ResourceUtils;

import org.dom4j.Element;

/**
 * 系统设置
 */
public class SystemSettingActivity extends BaseActivity {

	@Override
	public void initView() {
		setContentView(R.layout.activity_setting_system);
		setTitle(ResourceUtils.getString(R.string.dev_set_info));
	}

	@Override
	public void initData() {
		// Only the device id is stored; no request is sent on entry, so the loading dialog does
		// not appear until a button is tapped.
		did = getIntent().getStringExtra("did");
	}

	@Override
	protected void resolveResult(Element rootEle) {
		
	}

	/**
	 * 恢复出厂设置
	 */
	public void onDefaultClick(View v) {
		DevicesManage.getInstance().cmd902(did, "PUT /System/FactoryDefault", "");
		loadingDialog.showDialog();
	}

	/**
	 * 初始化
	 */
	public void onInitializationClick(View v) {
		// Uses a different path, FactoryDefaultV2, from the factory default button above.
		DevicesManage.getInstance().cmd902(did, "PUT /System/FactoryDefaultV2", "");
		loadingDialog.showDialog();
	}

	/**
	 * 重启设备
	 */
	public void onRebootClick(View v) {
		DevicesManage.getInstance().cmd902(did, "PUT /System/Reboot", "");
		loadingDialog.showDialog();
	}

}
