/*
 * Entry screen for adding a camera; it opens AP-mode Wi-Fi setup or a LAN search, and closes
 * itself once a child screen reports success.
 */
package com.bradelin.hdwificambrazil.add;

import android.content.Intent;
import android.view.View;

import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.model.DeviceCache;
import com.bradelin.hdwificambrazil.util.ResourceUtils;

public class AddActivity extends BaseActivity {

	@Override
	public void initView() {
		setContentView(R.layout.activity_device_add);
		setTitle(ResourceUtils.getString(R.string.add_type_ap_set));
	}

	@Override
	public void initData() {
		// Resetting the flag on start means only a success from this add session makes onResume
		// finish the screen.
		DeviceCache.Instance().isAddingSuccess = false;
	}

	public void onWifiAddClick(View view) {
		startActivity(new Intent(this, AddByWifiActivity.class));
	}
	
	public void onLanAddClick(View view) {
		startActivity(new Intent(this, AddByLanActivity.class).putExtra("isSearch", true));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (DeviceCache.Instance().isAddingSuccess) {
			finish();
		}
	}
}
