/*
 * Finds a camera in access-point mode and hands it on to Wi-Fi setup. With flag false, the user is
 * first sent to the system Wi-Fi settings, and the next onResume starts a 60 s ShakeManager
 * search. With flag set, the search starts at once. A found device (message 18) is added to
 * DeviceCache with this activity registered as listener. onDeviceUpdate for that did then either
 * finishes or opens SetWifiForDeviceActivity with the did and mac. onDestroy removes the listener,
 * the search and the handler.
 */
package com.bradelin.hdwificambrazil.add;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.welteren.gcd10000.core.shake.ShakeManager;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.model.DeviceCache;
import com.bradelin.hdwificambrazil.model.DeviceModel;
import com.bradelin.hdwificambrazil.model.DeviceStateChangeListener;
import com.bradelin.hdwificambrazil.util.GsonUtil;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.util.ResourceUtils;

import org.json.JSONObject;

public class AddByWifiActivity extends BaseActivity implements DeviceStateChangeListener{

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 18:
				String json = msg.obj.toString();
				LogUtil.d("局域网===" + json);
				if (!TextUtils.isEmpty(json)) {
					LogUtil.d("局域网搜索结果");
					try {
						JSONObject jobj = new JSONObject(json);
						LogUtil.d(GsonUtil.objToString(jobj));
						String ip = jobj.getString("ip");
						String did = jobj.getString("DID");
						// A missing sid, ip, DID or mac key throws, and the empty catch drops the
						// found device.
						String sid = jobj.getString("sid");
						if (!TextUtils.isEmpty(did) && !TextUtils.isEmpty(ip)) {
							loadingDialog.closeDialog();
							LogUtil.d("发现设备" + ip + "----" + did);
							// /局域网搜索到一个设备
							device = new DeviceModel();
							device.setSid(sid);
							device.setIp(ip);
							device.setDid(did);
							device.setMac(jobj.getString("mac"));
							ShakeManager.getInstance().stopShaking();
							// Registering before addDevice lets the onDeviceAdd and onDeviceUpdate
							// calls for this did reach the activity.
							DeviceCache.Instance().registerListener("AddByWifiActivity", AddByWifiActivity.this);
							DeviceCache.Instance().addDevice(device);
						}
					} catch (Exception e) {

					}
				}
			
				break;
			case 17:
				LogUtil.i("停止局域网搜索...");
				loadingDialog.closeDialog();
				break;
			}
		}
	};
	DeviceModel device;
	
	/**
	 * flag comes from the intent and chooses between searching now and going to Wi-Fi settings
	 * first. It also lets onDeviceUpdate finish for state 2.
	 */
	boolean flag = false;
	@Override
	public void initView() {
		setContentView(R.layout.activity_device_add_wifi);
		setTitle(ResourceUtils.getString(R.string.add_type_ap));
	}

	@Override
	public void initData() {
		flag = getIntent().getBooleanExtra("flag", false);
	}

	private void toNext() {
		Intent intent = new Intent(this, SetWifiForDeviceActivity.class);
		intent.putExtra("did", device.getDid());
		intent.putExtra("mac", device.getMac());
		startActivity(intent);
	}

	public void onGoWifiConnectClick(View view) {
		if (flag) {
			searchAp();
		} else {
			// isToConnectWifi is never cleared, so each later onResume starts another search.
			isToConnectWifi = true;
			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		}
	}

	public void onConfirmClick(View view) {
		findViewById(R.id.root).setVisibility(View.GONE);
		if (flag) {
			searchAp();
		} else {
			isToConnectWifi = true;
			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		}
	}

	private void searchAp() {
		loadingDialog.showDialog();
		ShakeManager.getInstance().setHandler(handler);
		ShakeManager.getInstance().setSearchTime(1000 * 60);
		ShakeManager.getInstance().shaking();
	}
	
	private boolean isToConnectWifi = false;

	@Override
	protected void onResume() {
		super.onResume();
		if (isToConnectWifi) {
			searchAp();
		}
		// SetWifiForDeviceActivity sets this on success, so returning from it closes this screen
		// too.
		if (DeviceCache.Instance().isAddingSuccess) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DeviceCache.Instance().destoryListener("AddByWifiActivity");
		ShakeManager.getInstance().stopShaking();
		// Clearing ShakeManager's handler and the pending messages keeps late search results from
		// reaching a destroyed activity.
		ShakeManager.getInstance().setHandler(null);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDeviceUpdate(String did) {
		if (device != null) {
			if (did.equals(device.getDid())) {
				LogUtil.i("ap配网设备连接成功");
				// With flag set and the device in state 2, the screen just closes. Otherwise Wi-Fi
				// setup continues with the device's did and mac.
				if (flag && device.getState() == 2) {
					finish();
				}else{
					toNext();
				}
				
			}
			
		}
	}

	@Override
	public void onDeviceAdd(String did) {
		if (device != null) {
			if (did.equals(device.getDid())) {
				LogUtil.i("ap配网设备已经被添加到列表中");
			}
			
		}
	}

	@Override
	public void onDeviceRemove(String did) {
		
	}
}
