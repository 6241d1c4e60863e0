/*
 * Shows live video from the camera next to a view where privacy mask rectangles are drawn, then
 * reads and writes the device's mask settings. initView reads the device id and starts the video
 * stream on channel 0, initData sends GET /Pictures/1/Mosaic, and resolveResult fills the enable
 * spinner and hands the parsed rectangles to the drawing view. onConfirmClick reads the rectangles
 * back from the view and PUTs the whole Mosaic document. onClearClick empties the view, and
 * onDestroy unregisters the monitor and closes the stream.
 */
package com.bradelin.hdwificambrazil.setting.advanced;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.setting.model.RegionModel;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.view.CustomRectView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dom4j.Element;

/**
 * 遮盖隐私
 */
public class PrivacySettingActivity extends BaseActivity {

	// 视频画面
	private Monitor monitor;
	// 绘制区域
	private CustomRectView rect;
	// 启用状态
	private Spinner spinner_privacy;
	// 启用状态集合：显示的内容
	private List<String> enableNames = Arrays.asList(ResourceUtils.getString(R.string.dev_email_enable), ResourceUtils.getString(R.string.dev_email_disable));
	// 启用状态集合：设备提供的参数值
	private List<String> enableValues = Arrays.asList("true", "false");
	// 区域集合
	private List<RegionModel> regions = new ArrayList<RegionModel>();

	@Override
	public void initView() {
		setContentView(R.layout.activity_setting_privacy);
		setTitle(ResourceUtils.getString(R.string.dev_Mosaic));

		spinner_privacy = (Spinner) findViewById(R.id.spinner_privacy);
		rect = (CustomRectView) findViewById(R.id.rect);

		monitor = (Monitor) findViewById(R.id.monitor);

		// The id has to be read here rather than in initData, because startMonitor on the next
		// line needs it.
		did = getIntent().getStringExtra("did");

		startMonitor();
	}

	@Override
	public void initData() {
		DevicesManage.getInstance().cmd902(did, "GET /Pictures/1/Mosaic", "");
		LogUtil.e("发送cmd = " + "GET /Pictures/1/Mosaic");
		loadingDialog.showDialog();
	}

	@Override
	protected void resolveResult(Element rootEle) {
		if ("Mosaic".equals(rootEle.getName())) {
			// 是否启用隐私
			String enable = rootEle.elementTextTrim("Enable");
			// 区域列表
			Element mosaicEles = rootEle.element("MosaicRegionList");
			// MosaicRegionList must be present in the reply; each of its child elements is read as
			// one region.
			List<Element> regionEles = mosaicEles.elements();
			if (regionEles != null && regionEles.size() > 0) {
				for (Element regionEle : regionEles) {
					String id = regionEle.elementTextTrim("ID");
					String topLeftX = regionEle.elementTextTrim("TopLeftX");
					String topLeftY = regionEle.elementTextTrim("TopLeftY");
					String bottomRightX = regionEle.elementTextTrim("BottomRightX");
					String bottomRightY = regionEle.elementTextTrim("BottomRightY");

					// The coordinates are stored as the trimmed strings from the reply. The list
					// is not cleared first, so every Mosaic reply appends to whatever regions
					// already holds.
					regions.add(new RegionModel(id, topLeftX, topLeftY, bottomRightX, bottomRightY));
				}
			}

			// 是否启用隐私
			initSpinner(spinner_privacy, enableNames, enableValues, enable);

			// 区域列表
			rect.setList(regions);
		}
	}

	/**
	 * 确定按钮点击事件
	 */
	public void onConfirmClick(View v) {
		// The position is negative while nothing is selected, for example before a reply has given
		// the spinner an adapter. Returning here keeps enableValues.get from being called with -1.
		if (spinner_privacy.getSelectedItemPosition() < 0) {
			return;
		}
		// 遮盖隐私
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<Mosaic Version=\"1.0\">");

		// 是否启用隐私
		final String enable = enableValues.get(spinner_privacy.getSelectedItemPosition());
		sb.append("   <Enable>" + enable + "</Enable>");

		// 区域列表
		sb.append("   <MosaicRegionList Version=\"1.0\">");
		// The view's current list replaces regions, so rectangles drawn or cleared by the user are
		// what get sent. With a null or empty list, an empty MosaicRegionList is still sent.
		regions = rect.getList();
		if (regions != null && regions.size() > 0) {
			for (RegionModel region : regions) {
				sb.append("<Region Version=\"1.0\">");
				sb.append("   <ID>" + region.getID() + "</ID>");
				sb.append("   <TopLeftX>" + region.getTopLeftX() + "</TopLeftX>");
				sb.append("   <TopLeftY>" + region.getTopLeftY() + "</TopLeftY>");
				sb.append("   <BottomRightX>" + region.getBottomRightX() + "</BottomRightX>");
				sb.append("   <BottomRightY>" + region.getBottomRightY() + "</BottomRightY>");
				sb.append("</Region>");
			}
		}
		sb.append("   </MosaicRegionList>");
		sb.append("</Mosaic>");
		String msg = sb.toString();
		LogUtil.e(msg);

		// Same framing as the GET: request line, blank line, then the XML body.
		DevicesManage.getInstance().cmd902(did, "PUT /Pictures/1/Mosaic" + "\r\n\r\n" + msg, "");
		loadingDialog.showDialog();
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
		// A value not in the list, such as null or unexpected text, makes indexOf return -1, so
		// the first entry is selected instead.
		int index = values.indexOf(value);
		spinner.setSelection(index < 0 ? 0 : index);
	}

	// 启动视频监控
	private void startMonitor() {
		// The monitor is tied to this device and channel 0 before it is registered as the A/V
		// listener for channel 0 and the stream is opened.
		monitor.setDID(did);
		monitor.setMchannel(0);
		DevicesManage.getInstance().regAVListener(did, 0, monitor);
		DevicesManage.getInstance().openVideoStream(did, "0", "5", "yes");
	}

	// 停止视频监控
	private void stopMonitor() {
		// Undoes startMonitor: the listener for channel 0 is removed and the stream closed, then
		// the monitor's id and channel are reset to "" and -1.
		DevicesManage.getInstance().unregAVListener(did, 0, monitor);
		DevicesManage.getInstance().closeVideoStream(did, "0");
		monitor.setDID("");
		monitor.setMchannel(-1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 停止视频监控
		stopMonitor();
	}
	
	/**
	 * 清除点击
	 */
	public void onClearClick(View v) {
		// Only the drawn rectangles are removed; the device keeps its masks until the confirm
		// button sends the now empty list.
		rect.clearList();
	}
}
