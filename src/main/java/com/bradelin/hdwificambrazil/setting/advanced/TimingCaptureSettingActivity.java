/*
 * Edits the camera's timed snapshot settings, with an enable switch and an interval for uploads to
 * FTP and for saving to the SD card. initView hides both spinners, and initData sends GET
 * /Snapshot/TimedCaptureCfg. resolveResult fills the spinners and interval fields from a
 * TimedCaptureConfig reply and only then shows the spinners. onConfirmClick builds the full config
 * from the current selections and text and PUTs it to the same path.
 */
package com.bradelin.hdwificambrazil.setting.advanced;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.util.ResourceUtils;

import java.util.Arrays;
import java.util.List;

import org.dom4j.Element;

/**
 * Timing capture setting 定时抓拍
 */
public class TimingCaptureSettingActivity extends BaseActivity {

	// 定时抓拍设置
	private Spinner spinner_sd, spinner_ftp;
	// 抓取频率
	private EditText et_ftp_interval, et_sd_interval;

	// 启用状态集合：显示的内容
	private List<String> enableNames = Arrays.asList(ResourceUtils.getString(R.string.dev_email_enable), ResourceUtils.getString(R.string.dev_email_disable));
	// 启用状态集合：设备提供的参数值
	private List<String> ftpEnableValues = Arrays.asList("true", "false");
	/**
	 * Each value list is index-aligned with enableNames: position 0 means "true" and position 1
	 * means "false".
	 */
	private List<String> sdEnableValues = Arrays.asList("true", "false");

	@Override
	public void initView() {
		setContentView(R.layout.activity_setting_timing_capture);

		spinner_sd = (Spinner) findViewById(R.id.spinner_sd);
		spinner_ftp = (Spinner) findViewById(R.id.spinner_ftp);
		et_ftp_interval = (EditText) findViewById(R.id.et_ftp_interval);
		et_sd_interval = (EditText) findViewById(R.id.et_sd_interval);
		((TextView)findViewById(R.id.et_ftp_interval_tv)).setText(ResourceUtils.getString(R.string.dev_confg_ftp_interval) + "(10-86400)");
		((TextView)findViewById(R.id.et_sd_interval_tv)).setText(ResourceUtils.getString(R.string.dev_confg_sd_interval) + "(10-86400)");
		
		// The spinners stay hidden until resolveResult has given them adapters and selections.
		spinner_sd.setVisibility(View.GONE);
		spinner_ftp.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		did = getIntent().getStringExtra("did");

		// The device id stored just above is reused by onConfirmClick for the PUT.
		DevicesManage.getInstance().cmd902(did, "GET /Snapshot/TimedCaptureCfg", "");
		loadingDialog.showDialog();
	}

	@Override
	protected void resolveResult(Element rootEle) {
		if("TimedCaptureConfig".equals(rootEle.getName())) {
			// FTP
			Element ftpEle = rootEle.element("TimedCaptureFTP");
			String enableFTP = ftpEle.elementTextTrim("Enable");
			String intervalFTP = ftpEle.elementTextTrim("TimeInterval");
			
			// SD卡
			Element sdEle = rootEle.element("TimedCaptureSD");
			String enableSD = sdEle.elementTextTrim("Enable");
			String intervalSD = sdEle.elementTextTrim("TimeInterval");
			
			// 初始化状态
			initSpinner(enableFTP, enableSD);
			et_ftp_interval.setText(intervalFTP);
			et_sd_interval.setText(intervalSD);
			
			// The spinners are made visible only after they have been filled, so the user never
			// sees an empty spinner.
			spinner_sd.setVisibility(View.VISIBLE);
			spinner_ftp.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化控件状态
	 */
	private void initSpinner(String enableFTP, String enableSD) {
		// The same display names are shared by both spinners, while each spinner uses its own
		// value list for selection and for sending.
		initSpinner(spinner_ftp, enableNames, ftpEnableValues, enableFTP);
		initSpinner(spinner_sd, enableNames, sdEnableValues, enableSD);
	}

	// 初始化下拉框
	private void initSpinner(Spinner spinner, List<String> dataNames, List<String> dataValues, String value) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dataNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		initSpinnerIndex(spinner, value, dataValues);
	}

	// 选中下拉框默认项
	private void initSpinnerIndex(Spinner spinner, String value, List<String> values) {
		// If the value is missing or unknown, indexOf returns -1 and the first entry, the enable
		// label, is selected.
		int index = values.indexOf(value);
		spinner.setSelection(index < 0 ? 0 : index);
	}
	
	/**
	 * 确认按钮
	 */
	public void onConfirmClick(View v) {
		// Either spinner without a selection, for example before any reply has arrived, stops the
		// save, so get is never called with -1.
		if (spinner_ftp.getSelectedItemPosition() < 0 || spinner_sd.getSelectedItemPosition() < 0) {
			return;
		}
		// FTP
		String enableFTP = "      <Enable>" + ftpEnableValues.get(spinner_ftp.getSelectedItemPosition()) + "</Enable>";
		// The interval goes into the XML exactly as typed; the 10-86400 range in the labels is
		// display text only.
		String intervalFTP = "      <TimeInterval>" + et_ftp_interval.getText() + "</TimeInterval>";
		
		// SD卡
		String enableSD = "      <Enable>" + sdEnableValues.get(spinner_sd.getSelectedItemPosition()) + "</Enable>";
		// The SD interval is written the same way, as raw field text.
		String intervalSD = "      <TimeInterval>" + et_sd_interval.getText() + "</TimeInterval>";

		// 定时抓拍配置
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<TimedCaptureConfig Version=\"1.0\">");
		// FTP
		sb.append("   <TimedCaptureFTP Version=\"1.0\">");
		sb.append(enableFTP);
		sb.append(intervalFTP);
		sb.append("   </TimedCaptureFTP>");
		// SDCard
		sb.append("   <TimedCaptureSD Version=\"1.0\">");
		sb.append(enableSD);
		sb.append(intervalSD);
		sb.append("   </TimedCaptureSD>");
		sb.append("</TimedCaptureConfig>");
		String msg = sb.toString();
		LogUtil.e(msg);

		// Request line, blank line, then the XML body; the document always contains both the FTP
		// and the SD sections.
		DevicesManage.getInstance().cmd902(did, "PUT /Snapshot/TimedCaptureCfg" + "\r\n\r\n" + msg, "");
		loadingDialog.showDialog();
	}
}
