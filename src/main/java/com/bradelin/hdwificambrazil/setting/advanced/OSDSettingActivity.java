/*
 * Reads and writes a camera's on-screen text overlay: a caption with its own position and on/off
 * switch, and a time stamp with its own position and switch. initData sends GET /Pictures/1/OSD
 * through cmd902 and shows the loading dialog. resolveResult handles a reply whose root is OSD and
 * copies its values into the text fields and checkboxes. onConfirmClick checks the fields,
 * rebuilds the whole OSD XML document from them and sends it back with PUT on the same path, using
 * the device id that initData stored.
 */
package com.bradelin.hdwificambrazil.setting.advanced;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.util.StringUtil;
import com.bradelin.hdwificambrazil.util.ToastUtil;

import org.dom4j.Element;

/**
 * OSD字幕
 */
public class OSDSettingActivity extends BaseActivity {

	// 字幕内容
	private EditText et_osd_name;
	// 字幕偏移
	private EditText et_name_x, et_name_y;
	// 时间偏移
	private EditText et_time_x, et_time_y;
	// 启用字幕和时间
	private CheckBox cb_name_enable, cb_time_enable;

	@Override
	public void initView() {
		setContentView(R.layout.activity_setting_osd);
		setTitle(ResourceUtils.getString(R.string.dev_set_osd));

		et_osd_name = (EditText) findViewById(R.id.et_osd_name);
		et_name_x = (EditText) findViewById(R.id.et_name_x);
		et_name_y = (EditText) findViewById(R.id.et_name_y);
		et_time_x = (EditText) findViewById(R.id.et_time_x);
		et_time_y = (EditText) findViewById(R.id.et_time_y);
		cb_name_enable = (CheckBox) findViewById(R.id.cb_name_enable);
		cb_time_enable = (CheckBox) findViewById(R.id.cb_time_enable);
	}

	@Override
	public void initData() {
		// The device id from the intent is kept so that onConfirmClick sends its PUT to the same
		// device this GET reads from.
		did = getIntent().getStringExtra("did");

		DevicesManage.getInstance().cmd902(did, "GET /Pictures/1/OSD", "");
		LogUtil.e("发送cmd = " + "GET /Pictures/1/OSD");
		loadingDialog.showDialog();
	}

	@Override
	protected void resolveResult(Element rootEle) {
		// Replies with any other root element are ignored here, so the fields keep their current
		// values.
		if ("OSD".equals(rootEle.getName())) {
			// The reply must hold both DisplayName and DisplayTime, each with PosX, PosY and
			// Enable, plus Name under DisplayName. dom4j returns null for an absent child, and the
			// chained getTextTrim calls below depend on these children.
			Element displayNameEle = rootEle.element("DisplayName");
			Element displayTimeEle = rootEle.element("DisplayTime");

			// 摄像机名称
			et_osd_name.setText(displayNameEle.element("Name").getTextTrim());
			// 字幕偏移
			et_name_x.setText(displayNameEle.element("PosX").getTextTrim());
			et_name_y.setText(displayNameEle.element("PosY").getTextTrim());
			// 是否启用字幕
			cb_name_enable.setChecked(Boolean.parseBoolean(displayNameEle.element("Enable").getTextTrim()));

			// 时间偏移
			et_time_x.setText(displayTimeEle.element("PosX").getTextTrim());
			et_time_y.setText(displayTimeEle.element("PosY").getTextTrim());
			// 是否启用时间
			cb_time_enable.setChecked(Boolean.parseBoolean(displayTimeEle.element("Enable").getTextTrim()));
		}
	}

	/**
	 * 确定按钮点击事件
	 */
	public void onConfirmClick(View v) {
		// 验证设备名称
		String name = et_osd_name.getText().toString();
		// An empty name stops here with a toast, before any offset is parsed.
		if (StringUtil.isEmpty(name)) {
			ToastUtil.s(ResourceUtils.getString(R.string.input_device_name));
			return;
		}

		// 验证字幕偏移参数
		Integer name_x;
		Integer name_y;
		// Both offsets are parsed in one try block, so empty or non-numeric text in either field
		// shows param_error and nothing is sent.
		try {
			name_x = Integer.parseInt(et_name_x.getText().toString());
			name_y = Integer.parseInt(et_name_y.getText().toString());
		} catch (NumberFormatException e) {
			ToastUtil.s(ResourceUtils.getString(R.string.param_error));
			return;
		}
		// The allowed range is 0 to 703 across and 0 to 505 down, both ends included; for example
		// PosX 703 passes and 704 is rejected.
		if (name_x < 0 || name_x > 703 || name_y < 0 || name_y > 505) {
			ToastUtil.s(ResourceUtils.getString(R.string.param_error));
			return;
		}
		// 验证时间偏移参数
		Integer time_x;
		Integer time_y;
		try {
			time_x = Integer.parseInt(et_time_x.getText().toString());
			time_y = Integer.parseInt(et_time_y.getText().toString());
		} catch (NumberFormatException e) {
			ToastUtil.s(ResourceUtils.getString(R.string.param_error));
			return;
		}
		// The time stamp uses the same bounds as the caption.
		if (time_x < 0 || time_x > 703 || time_y < 0 || time_y > 505) {
			ToastUtil.s(ResourceUtils.getString(R.string.param_error));
			return;
		}

		// 转义名称中的XML特殊字符
		String escapedName = name.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");

		// In the name escaping above, "&" is replaced before "<" and ">" so the new &lt; and &gt;
		// entities are not escaped a second time.
		StringBuffer sb = new StringBuffer();
		// Only the name is escaped, because every other value written below is an int or a
		// boolean.
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<OSD Version=\"1.0\">");
		// 拼装字幕
		sb.append("   <DisplayName Version=\"1.0\">");
		// isChecked() is written as "true" or "false", the same text that resolveResult parses
		// back.
		sb.append("      <Enable>" + cb_name_enable.isChecked() + "</Enable>");
		sb.append("      <PosX>" + name_x + "</PosX>");
		sb.append("      <PosY>" + name_y + "</PosY>");
		sb.append("      <Name>" + escapedName + "</Name>");
		sb.append("   </DisplayName>");
		// 拼装时间
		sb.append("   <DisplayTime Version=\"1.0\">");
		sb.append("      <Enable>" + cb_time_enable.isChecked() + "</Enable>");
		sb.append("      <PosX>" + time_x + "</PosX>");
		sb.append("      <PosY>" + time_y + "</PosY>");
		sb.append("   </DisplayTime>");
		sb.append("</OSD>");
		String msg = sb.toString();
		LogUtil.e("OSD配置参数：" + msg);
		// The request line, a blank line (CRLF CRLF) and then the XML body go to the device
		// together in one cmd902 string.
		DevicesManage.getInstance().cmd902(did, "PUT /Pictures/1/OSD" + "\r\n\r\n" + msg, "");
		loadingDialog.showDialog();
	}

}
