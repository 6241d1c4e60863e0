/*
 * Shows and edits a device's FTP upload settings. initData sends GET /Network/FTP; resolveResult
 * fills the text fields from an FTP reply, puts a placeholder in the password field and builds
 * three spinners that pair localized labels with device values by position. onConfirmClick checks
 * the required fields, rebuilds an FTP XML body from the spinner positions and field text, and
 * sends it as PUT /Network/FTP. The enable spinner stays hidden until a reply arrives, and its
 * selection shows or hides the settings block.
 */
package com.bradelin.hdwificambrazil.setting.advanced;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.util.StringUtil;
import com.bradelin.hdwificambrazil.util.ToastUtil;

import java.util.Arrays;
import java.util.List;

import org.dom4j.Element;

/**
 * description:FTP设置页面
 */

public class FTPSettingActivity extends BaseActivity {

    /**
     * Shown in the password field instead of the real password; if it is still there on confirm,
     * no Password element is sent.
     */
    private String placeHolder = "default";

    /**
     * Values and labels are paired by position: index 0 "true" uses the enable label, index 1
     * "false" the disable label.
     */
    private List<String> enables = Arrays.asList("true", "false");
    private List<String> enableNames = Arrays.asList(ResourceUtils.getString(R.string.dev_email_enable),
            ResourceUtils.getString(R.string.dev_email_disable));
    private List<String> ftpModelValues = Arrays.asList("Active", "Passive");
    private List<String> ftpModelNames = Arrays.asList(ResourceUtils.getString(R.string.live_buttom_close),
            ResourceUtils.getString(R.string.on));
    /**
     * Mask values paired by position with the images, video and image-plus-video labels; the
     * selected position picks the value that is sent.
     */
    private List<String> contentValues = Arrays.asList("01", "10", "11");
    private List<String> contentNames = Arrays.asList(ResourceUtils.getString(R.string.images),
            ResourceUtils.getString(R.string.video), ResourceUtils.getString(R.string.dev_ftp_image_video));

    private Spinner spinner_ftp;
    private Spinner spinner_model;
    private Spinner spinner_content;
    private EditText et_service;
    private EditText et_port;
    private EditText et_username;
    private EditText et_password;
    private EditText et_dir;
    private TextView tv_status;
    private LinearLayout ll_content;

    @Override
    public void initView() {
        setContentView(R.layout.activity_setting_ftp);
        setTitle(ResourceUtils.getString(R.string.dev_ftp_set));
        spinner_ftp = (Spinner) findViewById(R.id.spinner_ftp);
        // Hidden until a reply fills its adapter, so the user cannot change it before there is
        // data.
        spinner_ftp.setVisibility(View.GONE);
        spinner_ftp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the chosen position back to "true" or "false" and shows the settings block
                // only when it is "true".
                ll_content.setVisibility(enables.get(position).equals("true") ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner_model = (Spinner) findViewById(R.id.spinner_model);
        spinner_content = (Spinner) findViewById(R.id.spinner_content);
        et_service = (EditText) findViewById(R.id.et_service);
        et_port = (EditText) findViewById(R.id.et_port);
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        et_dir = (EditText) findViewById(R.id.et_dir);
        tv_status = (TextView) findViewById(R.id.tv_status);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
    }

    @Override
    public void initData() {
        did = getIntent().getStringExtra("did");
        String cmd = "GET /Network/FTP";
        DevicesManage.getInstance().cmd902(did, cmd, "");
        LogUtil.e("发送cmd = " + cmd);
        loadingDialog.showDialog();
    }

    @Override
    protected void resolveResult(Element element) {
        String name = element.getName();
        if ("FTP".equals(name)) {
            String enable = element.element("Enable").getTextTrim();
            // Visibility is also set straight from the reply, before the spinner is built and its
            // own listener fires.
            ll_content.setVisibility(enable.equals("true") ? View.VISIBLE : View.GONE);
            String model = element.element("FTPMode").getTextTrim();
            String content = element.element("TransferContentTypeMask").getTextTrim();
            String username = element.element("UserName").getTextTrim();
            String service = element.element("IPAddress").getTextTrim();
            et_username.setText(username);
            et_service.setText(service);
            et_port.setText(element.element("Port").getTextTrim());
            String status = element.element("Status").getTextTrim();
            // Only the exact status "connected" shows the connected text; any other status shows
            // disconnected.
            tv_status.setText(ResourceUtils.getString("connected".equals(status) ? R.string.tips_wifi_connected : R.string.tips_wifi_disconnect));
            et_dir.setText(element.element("StorageDirectory").getTextTrim());
            et_password.setText(placeHolder);
            spinner_ftp.setVisibility(View.VISIBLE);
            // The spinners are built last, after the fields are filled; this also makes the enable
            // spinner's position valid for onConfirmClick.
            initSpinner(enable, model, content);
        }
    }

    private void initSpinner(String enable, String model, String content) {
        initSpinner(spinner_ftp, enableNames, enables, enable);
        initSpinner(spinner_model, ftpModelNames, ftpModelValues, model);
        initSpinner(spinner_content, contentNames, contentValues, content);
    }

    /**
     * Builds an adapter over the labels and selects the entry whose value matches the device
     * value.
     */
    private void initSpinner(Spinner spinner, List<String> names, List<String> values, String value) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        initSpinnerIndex(spinner, value, values);
    }

    /**
     * A value not in the list selects the first entry, e.g. an FTPMode other than "Active" or
     * "Passive" selects "Active".
     */
    private void initSpinnerIndex(Spinner spinner, String value, List<String> list) {
        int index = list.indexOf(value);
        if (index < 0) {
            index = 0;
        }
        spinner.setSelection(index);
    }

    public void onConfirmClick(View view) {
        // Before a reply the spinner has no adapter and reports a negative position, so confirm
        // does nothing.
        if (spinner_ftp.getSelectedItemPosition() < 0) {
            return;
        }
        String username = et_username.getText().toString();
        String ip = et_service.getText().toString();
        String dir = et_dir.getText().toString();
        String port = et_port.getText().toString();
        // User name, address, directory and port are all required; the password may be empty, in
        // which case it is left out of the body.
        if (StringUtil.isEmpty(username) || StringUtil.isEmpty(ip) || StringUtil.isEmpty(dir) || StringUtil.isEmpty(port)) {
            ToastUtil.s(ResourceUtils.getString(R.string.param_error));
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        builder.append("<FTP Version=\"1.0\">");
        // Field text is escaped before it is inserted into the XML.
        builder.append("   <Enable>" + enables.get(spinner_ftp.getSelectedItemPosition()) + "</Enable>");
        builder.append("   <UserName>" + escapeXml(username) + "</UserName>");
        builder.append("   <IPAddress>" + escapeXml(ip) + "</IPAddress>");
        builder.append("   <Port>" + port + "</Port>");
        builder.append("   <TransferContentTypeMask>" + contentValues.get(spinner_content.getSelectedItemPosition()) + "</TransferContentTypeMask>");
        builder.append("   <FTPMode>" + ftpModelValues.get(spinner_model.getSelectedItemPosition()) + "</FTPMode>");
        builder.append("   <StorageDirectory>" + escapeXml(et_dir.getText().toString()) + "</StorageDirectory>");
        String password = et_password.getText().toString();
        // The password is sent only when the field is non-empty and differs from the placeholder.
        if (!StringUtil.isEmpty(password) && !placeHolder.equals(password)) {
            builder.append("<Password>" + escapeXml(password) + "</Password>");
        }
        builder.append("</FTP>");
        String xml = builder.toString();
        // Mask the password before logging
        LogUtil.e("FTP配置参数：" + xml.replaceAll("(?s)<Password>.*</Password>", "<Password>***</Password>"));
        String cmd = "PUT /Network/FTP\r\n\r\n" + xml;
        DevicesManage.getInstance().cmd902(did, cmd, "");
        loadingDialog.showDialog();
    }

    public void onFTPClick(View view) {

    }

    /**
     * The ampersand is replaced first so the entities added after it are not escaped again:
     * "a<b&c" becomes "a&lt;b&amp;c".
     */
    private static String escapeXml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
