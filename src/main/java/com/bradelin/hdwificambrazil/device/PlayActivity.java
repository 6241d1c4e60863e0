package com.bradelin.hdwificambrazil.device;

import android.content.Intent;

import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.main.LivePreviewActivity;
import com.bradelin.hdwificambrazil.model.DeviceCache;
import com.bradelin.hdwificambrazil.model.DeviceModel;
import com.bradelin.hdwificambrazil.util.SPUtil;
import com.bradelin.hdwificambrazil.util.StringUtil;

/**
 * Opens the live view of the device in the "did" extra: LivePreviewActivity plays the device
 * saved as "targetId", "initNum" of its channels, and it is handed the same "did" extra.
 */
public class PlayActivity extends BaseActivity {

	@Override
	public void initView() {
	}

	@Override
	public void initData() {
		SPUtil.put("targetId", did);
		DeviceModel model = DeviceCache.Instance().getDeviceItem(did);
		SPUtil.put("initNum", model == null || StringUtil.isEmpty(model.getChannelNum()) ? "1" : model.getChannelNum());
		Intent intent = new Intent(this, LivePreviewActivity.class);
		intent.putExtra("did", did);
		startActivity(intent);
		finish();
	}
}
