/*
 * Shows the first storage disk the camera reports and offers a format command. initData sends GET
 * /Disk, and resolveResult fills the name, the total and free space and the status from a DiskList
 * reply, or shows placeholders when the list is empty. The status also decides whether the format
 * button is clickable. onFormatClick sends PUT /Record/Format/Call with no body.
 */
package com.bradelin.hdwificambrazil.setting.advanced;

import android.view.View;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.view.ButtonBgUi;

import java.text.DecimalFormat;
import java.util.List;

import org.dom4j.Element;

/**
 * SD卡设置
 */
public class SDCardSettingActivity extends BaseActivity {

	// SD卡名称
	private TextView tv_sdcard_name;
	// SD卡总容量
	private TextView tv_total_capacity;
	// SD卡剩余容量
	private TextView tv_available_capacity;
	// SD卡状态
	private TextView tv_sdcard_status;
	// 格式化按钮
	private ButtonBgUi btn_format;

	/**
	 * Set in initData and used again by onFormatClick to address the same device.
	 */
	private String did;
	private String diskId;
	private String diskName;
	/**
	 * Capacities are kept as the raw text from the reply and parsed only for display.
	 */
	private String totalCapacity;
	private String availableCapacity;
	private String diskStorageType;
	private String diskStorageStatus;
	private String pictureCapacityPercent;
	private String recordCapacityPercent;
	private String diskFormatStatus;

	@Override
	public void initView() {
		setContentView(R.layout.activity_setting_sd_card);
		setTitle(ResourceUtils.getString(R.string.sdcard_set));

		tv_sdcard_name = (TextView) findViewById(R.id.tv_sdcard_name);
		tv_total_capacity = (TextView) findViewById(R.id.tv_total_capacity);
		tv_available_capacity = (TextView) findViewById(R.id.tv_available_capacity);
		tv_sdcard_status = (TextView) findViewById(R.id.tv_sdcard_status);

		btn_format = (ButtonBgUi) findViewById(R.id.btn_format);
	}

	@Override
	public void initData() {
		did = getIntent().getStringExtra("did");

		DevicesManage.getInstance().cmd902(did, "GET /Disk", "");
		LogUtil.e("发送cmd = " + "GET /Disk");
		loadingDialog.showDialog();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void resolveResult(Element rootEle) {
		if ("DiskList".equals(rootEle.getName())) {
			List<Element> diskListEles = rootEle.elements();
			// With no disk entries, placeholder text is shown and the format button's clickable
			// state is left unchanged.
			if (diskListEles == null || diskListEles.size() == 0) {
				tv_sdcard_name.setText("SD");
				tv_total_capacity.setText("0.0G");
				tv_available_capacity.setText("0.0G");
				tv_sdcard_status.setText("没有SD卡");
			} else {
				// Only the first disk in the list is read; any further entries are ignored.
				Element diskEle = diskListEles.get(0);

				diskId = diskEle.elementTextTrim("DiskID");
				diskName = diskEle.elementTextTrim("DiskTypeName");
				totalCapacity = diskEle.elementTextTrim("TotalCapacity");
				availableCapacity = diskEle.elementTextTrim("AvailableCapacity");
				diskStorageType = diskEle.elementTextTrim("DiskStorageType");
				diskStorageStatus = diskEle.elementTextTrim("DiskStorageAttribute");
				pictureCapacityPercent = diskEle.elementTextTrim("PictureCapacityPercent");
				recordCapacityPercent = diskEle.elementTextTrim("RecordCapacityPercent");
				diskFormatStatus = diskEle.elementTextTrim("DiskFormatStatus");

				// 设置格式化字符串
				DecimalFormat df = new DecimalFormat("0.00");

				// 设置sd卡名称
				tv_sdcard_name.setText(diskName);
				// 设置sd卡总容量
				tv_total_capacity.setText(df.format(Float.parseFloat(totalCapacity) / 1024) + "G");
				// 设置sd卡剩余容量
				tv_available_capacity.setText(df.format(Float.parseFloat(availableCapacity) / 1024) + "G");
				// 状态为writting时显示为覆盖写入
				tv_sdcard_status.setText(diskStorageStatus.equals("writting") ? "Sobrescrever" : diskStorageStatus);

				// A status of "nodisk", in any letter case, makes the format button unclickable;
				// every other status makes it clickable.
				btn_format.setClickable(!"nodisk".equalsIgnoreCase(diskStorageStatus));
			}

		}
	}

	/**
	 * 格式化点击按钮
	 */
	public void onFormatClick(View v) {
		// The format command is sent as soon as the button is tapped, with an empty body.
		DevicesManage.getInstance().cmd902(did, "PUT /Record/Format/Call", "");
		loadingDialog.showDialog();
	}

}
