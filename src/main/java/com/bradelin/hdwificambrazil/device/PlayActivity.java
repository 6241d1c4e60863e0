package com.bradelin.hdwificambrazil.device;

import android.content.Intent;

import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.main.LivePreviewActivity;
import com.bradelin.hdwificambrazil.util.SPUtil;

/**
 * Opens the live view of the device in the "did" extra: LivePreviewActivity plays the device
 * saved as "targetId", and it is handed the same "did" extra.
 */
public class PlayActivity extends BaseActivity {

	@Override
	public void initView() {
	}

	@Override
	public void initData() {
		// LivePreviewActivity reads its device from "targetId", so it is saved first.
		SPUtil.put("targetId", did);
		Intent intent = new Intent(this, LivePreviewActivity.class);
		intent.putExtra("did", did);
		startActivity(intent);
		// Back from the live view then skips this empty screen.
		finish();
	}
}
