/*
 * Lets a user add a camera found by LAN search, by a scanned code or by typed fields, or edit a
 * cached one, and saves it through the server or only in DeviceCache. initData picks the mode from
 * the intent extras. An isSearch extra starts a ShakeManager search whose found-device JSON fills
 * the fields. A did extra with iScan prefills the fields from the code, and a did extra alone
 * loads a cached device for editing. onConfirmClick sends logged-in users to addUserDevice or
 * updateUserDevice, whose reply is handled as message 2. Offline users are written straight into
 * DeviceCache.
 */
package com.bradelin.hdwificambrazil.add;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welteren.gcd10000.core.shake.ShakeManager;
import com.bradelin.hdwificambrazil.HdwificambrazilApplication;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.base.model.BaseResultModel;
import com.bradelin.hdwificambrazil.http.HdWifiCamSource;
import com.bradelin.hdwificambrazil.http.RuishiBaseResult;
import com.bradelin.hdwificambrazil.model.DeviceCache;
import com.bradelin.hdwificambrazil.model.DeviceModel;
import com.bradelin.hdwificambrazil.model.UserDeviceModel;
import com.bradelin.hdwificambrazil.util.GsonUtil;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.util.StringUtil;
import com.bradelin.hdwificambrazil.util.ToastUtil;

import org.json.JSONObject;

public class AddByLanActivity extends BaseActivity {
	/**
	 * device holds the camera being built. searchDevice clears it, and a search hit, a scan or a
	 * server success replaces it.
	 */
	DeviceModel device;
	private EditText et_name;
	private EditText et_uid;
	private EditText et_psw;
	private String id;
	/**
	 * isUpdate is set only when the did extra matched a cached device. It chooses
	 * saveOrUpdateDevice over addDevice on the offline path.
	 */
	boolean isUpdate = false;
	UserDeviceModel userDevice;
	/**
	 * isSearch and iScan mark an add rather than an edit, both for the server call and for the
	 * success toast.
	 */
	private boolean isSearch = false;
	private boolean iScan = false;

	@Override
	protected void onHandleMsg(Message msg) {
		super.onHandleMsg(msg);
		// Message 18 carries a found-device JSON. Message 2 is the reply to the request sent with
		// id 2 and myHandler.
		switch (msg.what) {
		case 18:
			// 局域网搜索结果
			String json = msg.obj.toString();
			if (!TextUtils.isEmpty(json)) {
				LogUtil.d("局域网搜索结果");
				try {
					// A missing ip, DID or mac key makes getString throw, and the catch leaves the
					// fields unchanged.
					JSONObject jobj = new JSONObject(json);
					LogUtil.d(GsonUtil.objToString(jobj));
					String ip = jobj.getString("ip");
					String did = jobj.getString("DID");
					if (!TextUtils.isEmpty(did) && !TextUtils.isEmpty(ip)) {
						loadingDialog.closeDialog();
						LogUtil.d("发现设备" + ip + "----" + did);
						// /局域网搜索到一个设备
						et_name.setText(did.substring(7, 13));//名称取did的第8至13位字符
						et_uid.setText(did);
						device = new DeviceModel(did);
						device.setMac(jobj.getString("mac"));
						// Stopping after the first match means only one device is taken per
						// search.
						ShakeManager.getInstance().stopShaking();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 2:
			addUserDeviseResult((RuishiBaseResult) msg.obj);
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_device_add_lan);
		setTitle(ResourceUtils.getString(R.string.dialog_AddCamera));
		et_name = (EditText) findViewById(R.id.et_name);
		et_uid = (EditText) findViewById(R.id.et_uid);
		et_psw = (EditText) findViewById(R.id.et_psw);
	}

	@Override
	public void initData() {
		isSearch = getIntent().getBooleanExtra("isSearch", false);
		if (isSearch) {
			searchDevice();
		} else {
			id = getIntent().getStringExtra("did");
			if (!StringUtil.isEmpty(id)) {
				
				
				// A did extra with iScan is a fresh add from a scan. Without iScan it is an edit
				// of a cached device.
				iScan = getIntent().getBooleanExtra("iScan", false);
				if (iScan) {//是扫一扫
					et_uid.setText(id);
					// This uses the same six-character name rule as the search result, so the DID
					// needs at least 13 characters.
					et_name.setText(id.substring(7, 13));
					device = new DeviceModel(id,et_name.getText().toString());
				}else{
					// If the did is not cached, isUpdate stays false and the fields stay empty, so
					// an offline confirm adds instead of updating.
					device = DeviceCache.Instance().getDeviceItem(id);
					if (device != null) {
						setTitle(device.getSid());
						isUpdate = true;
						et_name.setText(device.getSid());
						et_uid.setText(device.getDid());
						et_psw.setText(device.getPsw());				
					}
				}
			}
		}
	}

	/**
	 * 搜索设备
	 */
	private void searchDevice() {
		loadingDialog.showDialog();
		// Clearing device first means an offline confirm builds a fresh model if the search finds
		// nothing.
		device = null;
		ShakeManager.getInstance().setHandler(myHandler);
		ShakeManager.getInstance().setSearchTime(1000 * 35);
		ShakeManager.getInstance().shaking();
	}

	/** 确认 */
	public void onConfirmClick(View view) {
		if (HdwificambrazilApplication.Instance().isLogin()) {
			// Logged-in users with any entry other than search or scan, including one opened with
			// no did, go to the modify call.
			if (iScan || isSearch) {
				addUserDevice();
			} else {
				updateUserDevice();
			}
		} else {
			// Offline, the typed fields overwrite whatever device came from search, scan or cache,
			// and the device is marked as not server-backed.
			if (device == null) {
				device = new DeviceModel();
			}
			device.setDid(et_uid.getText().toString());
			device.setPsw(et_psw.getText().toString());
			device.setSid(et_name.getText().toString());
			device.setServer(false);
			if (isUpdate) {
				// 是更改
				DeviceCache.Instance().saveOrUpdateDevice(device);
				finish();
			} else {
				// 是添加
				if (DeviceCache.Instance().addDevice(device)) {
					DeviceCache.Instance().isAddingSuccess = true;
					showToast(ResourceUtils.getString(R.string.tips_add_camera_ok));
					finish();
				} else {
					showToast(ResourceUtils
							.getString(R.string.dev_has_been_exist));
				}
			}
		}
	}

	/**
	 * addUserDevice and updateUserDevice build the same UserDeviceModel from the fields and the
	 * logged-in account. They differ only in the endpoint, and userDevice is reused across taps.
	 */
	private void addUserDevice() {
		loadingDialog.showDialog();// 发送请求开启加载动画
		if (userDevice == null) {
			userDevice = new UserDeviceModel();
		}
		userDevice.setAccount(HdwificambrazilApplication.Instance().getUserModel()
				.getAccount());
		userDevice.setDid(et_uid.getText().toString());
		userDevice.setAlias(et_name.getText().toString());
		userDevice.setDtype("1");
		userDevice.setPwd(et_psw.getText().toString());
		userDevice.setSn("YOUR_APP_SN");
		userDevice.setUsername(HdwificambrazilApplication.Instance().getUserModel()
				.getAccount());
		HdwificambrazilApplication.Instance().dispatch(
				new HdWifiCamSource(
						2, myHandler,
						"/p6s/api/mgr/userDevice/addDevice", true,
						RuishiBaseResult.class, userDevice)); // 发送请求返回结果
	}

	private void updateUserDevice() {
		loadingDialog.showDialog();// 发送请求开启加载动画
		if (userDevice == null) {
			userDevice = new UserDeviceModel();
		}
		userDevice.setAccount(HdwificambrazilApplication.Instance().getUserModel()
				.getAccount());
		userDevice.setDid(et_uid.getText().toString());
		userDevice.setAlias(et_name.getText().toString());
		userDevice.setDtype("1");
		userDevice.setPwd(et_psw.getText().toString());
		userDevice.setSn("YOUR_APP_SN");
		userDevice.setUsername(HdwificambrazilApplication.Instance().getUserModel()
				.getAccount());
		HdwificambrazilApplication.Instance().dispatch(
				new HdWifiCamSource(
						2, myHandler,
						"/p6s/api/mgr/userDevice/modify", true,
						RuishiBaseResult.class, userDevice)); // 发送请求返回结果
	}

	private void addUserDeviseResult(RuishiBaseResult result) {
		loadingDialog.closeDialog();// 关闭加载动画
		if (result.getCode() == 0) {// 成功

			ToastUtil.s(ResourceUtils.getString((iScan || isSearch) ? R.string.tips_add_camera_ok : R.string.tips_edit_camera_ok));			
			// A new model replaces device, so a mac from the search is not carried into the cache.
			device = new DeviceModel();
			device.setServer(true);
			device.setDid(et_uid.getText().toString());
			device.setPsw(et_psw.getText().toString());
			device.setSid(et_name.getText().toString());
			// The reply data is parsed as a double and scaled by ten, so "42" becomes 420.
			device.setServerId((long) (Double.valueOf(result.getData()
					.toString()) * 10));
			if (iScan || isSearch) {
				DeviceCache.Instance().addDevice(device);
			} else {
				DeviceCache.Instance().saveOrUpdateDevice(device);
			}
			finish();
		} else {
			ToastUtil.s(result.getError());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 with RESULT_OK carries a scanned DID in codedContent. It fills the fields
		// like the scan extra and needs at least 13 characters.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				LogUtil.i("扫描结果："+data.getStringExtra("codedContent"));
				String did = data.getStringExtra("codedContent");
				et_uid.setText(did);
				et_name.setText(did.substring(7, 13));
				device = new DeviceModel(did, et_name.getText().toString());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is reset before finishing, so screens resumed after this one do not also close
		// on it.
		if (DeviceCache.Instance().isAddingSuccess) {
			DeviceCache.Instance().isAddingSuccess = false;
			finish();
		}
	}
}
