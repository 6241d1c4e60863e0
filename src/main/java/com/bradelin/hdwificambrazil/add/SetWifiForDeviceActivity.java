/*
 * Sends home Wi-Fi credentials to a camera in AP mode through a chain of DevicesManage requests
 * whose answers come back as broadcasts to receiver. initData registers receiver and asks for the
 * camera's AP list, which fills spinner1. onSubmitClick requests the network config.
 * toNetWorkResult takes the wireless interface's mac and asks for Wi-Fi info, whose random value
 * toSetWifiInfoForDevice mixes into the encoded password for setWifiInfo. A final ok sets
 * DeviceCache.isAddingSuccess and closes the screen, while a non-ok result only closes the loading
 * dialog.
 */
package com.bradelin.hdwificambrazil.add;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.welteren.gcd10000.core.entity.APListVO;
import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.model.DeviceCache;
import com.bradelin.hdwificambrazil.util.GsonUtil;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SetWifiForDeviceActivity extends BaseActivity {

	/**
	 * Each action answers one request in the chain. Except for the AP list, which is used whatever
	 * its result, only an exact "ok" moves on to the next step.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("接收到广播消息" + intent.getAction());
			if ("com.welteren.gcd10000.RET_GET_AP_LIST".equals(intent.getAction())) {
				LogUtil.d("RET_GET_AP_LIST结果：" + intent.getStringExtra("result"));
				List<APListVO> list = (List<APListVO>) intent
						.getSerializableExtra("apList");
				LogUtil.d("AP_LIST：" + GsonUtil.objToString(list));

				setSpinnerListData(list);
			} else if ("com.welteren.gcd10000.RET_GET_NETCFG".equals(intent
					.getAction())) {
				LogUtil.d("RET_GET_NETCFG结果："
						+ intent.getStringExtra("result"));
				if ("ok".equals(intent.getStringExtra("result"))) {
					List<NetworkVO> list = (List<NetworkVO>) intent
							.getSerializableExtra("network");
					toNetWorkResult(list);
				} else {
					loadingDialog.closeDialog();
				}
			} else if ("com.welteren.gcd10000.RET_GET_WIFI_INFO".equals(intent
					.getAction())) {
				LogUtil.d("RET_GET_WIFI_INFO结果："
						+ intent.getStringExtra("result"));
				if ("ok".equals(intent.getStringExtra("result"))) {
					// random is kept because toSetWifiInfoForDevice sends it both inside the
					// password and on its own.
					random = intent.getStringExtra("random");
					LogUtil.i("获取到random:" + random);

					toSetWifiInfoForDevice();
				} else {
					loadingDialog.closeDialog();
				}

			} else if ("com.welteren.gcd10000.RET_SET_WIFI_INFO".equals(intent
					.getAction())) {
				LogUtil.d("RET_SET_WIFI_INFO结果："
						+ intent.getStringExtra("result"));
				if ("ok".equals(intent.getStringExtra("result"))) {
					loadingDialog.closeDialog();
					// This flag makes AddByWifiActivity and AddActivity finish when they resume.
					DeviceCache.Instance().isAddingSuccess = true;
					showToast(R.string.ok);
					finish();
				} else {
					loadingDialog.closeDialog();
				}
			}

		}

	};
	private Spinner spinner1;
	private ArrayAdapter<String> adapter;
	private EditText et_psw;
	String did;
	String mac;
	String random;

	@Override
	public void initView() {
		setContentView(R.layout.activity_device_add_wifi_set);
		setTitle(ResourceUtils.getString(R.string.dev_wifi_set));

		spinner1 = (Spinner) findViewById(R.id.spinner1);
		et_psw = (EditText) findViewById(R.id.et_psw);

	}

	@Override
	public void initData() {
		loadingDialog.showDialog();
		did = getIntent().getStringExtra("did");
		mac = getIntent().getStringExtra("mac");
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welteren.gcd10000.RET_GET_AP_LIST");
		filter.addAction("com.welteren.gcd10000.RET_GET_NETCFG");
		filter.addAction("com.welteren.gcd10000.RET_GET_WIFI_INFO");
		filter.addAction("com.welteren.gcd10000.RET_SET_WIFI_INFO");

		// The receiver is registered before the first request so the AP-list broadcast is not
		// missed, and onDestroy unregisters it.
		registerReceiver(receiver, filter);

		DevicesManage.getInstance().getAPList(did);

		// The spinner stays hidden until the AP list arrives.
		spinner1.setVisibility(View.GONE);
	}

	/** 设置spinner列表中的数据 */
	private void setSpinnerListData(List<APListVO> list) {
		loadingDialog.closeDialog();
		List<String> apList = new ArrayList<String>();
		for (APListVO apListVO : list) {
			apList.add(apListVO.getSsid());
		}

		spinner1.setVisibility(View.VISIBLE);

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, apList);

		// 设置下拉列表风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// 将适配器添加到spinner中去
		spinner1.setAdapter(adapter);
	}

	/** 提交请求 */
	public void onSubmitClick(View view) {
		loadingDialog.showDialog();
		// An empty password stops the chain before any request is sent.
		if (StringUtil.isEmpty(et_psw.getText().toString())) {
			loadingDialog.closeDialog();
			showToast(R.string.add_type_ap_wifi_tip2);
			return;
		}
		DevicesManage.getInstance().getNetcfg(did);
	}

	private void toSetWifiInfoForDevice() {
		// With no selection, for example when the AP list never arrived or was empty, the attempt
		// ends with the dialog closed.
		if (spinner1.getSelectedItem() == null) {
			loadingDialog.closeDialog();
			return;
		}
		String ssid = spinner1.getSelectedItem().toString();
		String pass = et_psw.getText().toString();
		// For example, random "r1" and password "abc" give "r1:abc", which is sent as "cjE6YWJj".
		// getBytes uses the platform default charset.
		pass = random + ":" + pass;
		pass = Base64Util.encode(pass.getBytes());
		DevicesManage.getInstance().setWifiInfo(did, mac, ssid, random, pass);
		
	}

	private void toNetWorkResult(List<NetworkVO> list) {
		// An empty or missing config repeats the request with no limit. If no entry is wireless,
		// no further request is sent and the dialog stays shown.
		if (list == null || list.size() < 1) {
			// 未取到网络配置，重新请求
			DevicesManage.getInstance().getNetcfg(did);
			return;
		}
		for (NetworkVO nwtworkVO : list) {
			if (nwtworkVO.getType().equals("wireless")) {
				// The wireless interface's mac replaces the one from the intent, and this is the
				// mac that setWifiInfo sends.
				mac = nwtworkVO.getMac();
				LogUtil.i("获取到mac地址:" + mac);
				DevicesManage.getInstance().getWifiInfo(did, mac);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
}
