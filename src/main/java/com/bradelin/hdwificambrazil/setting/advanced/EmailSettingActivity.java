/*
 * Shows and edits a device's email alert settings. initData sends "GET /Network/Email" through
 * DevicesManage.cmd902 and shows the loading dialog, and resolveResult later fills the spinners
 * and text fields from the EMail XML reply. Each spinner pairs a display-name list with a value
 * list at the same indexes, so a selected position maps straight to the value written back.
 * onConfirmClick rebuilds the EMail XML from the widgets with spliceXml and sends it as a PUT,
 * while encryptionPosition coordinates the encryption listener with reply loading so a loaded port
 * is not overwritten.
 */
package com.bradelin.hdwificambrazil.setting.advanced;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.util.StringUtil;

import java.util.Arrays;
import java.util.List;

import org.dom4j.Element;

/**
 * Uses the inherited did and loadingDialog, so did must be set by initData before any command is
 * sent.
 */
public class EmailSettingActivity extends BaseActivity{

    private Spinner spinner_email; // 邮件服务
    private Spinner spinner_image_enable; //邮件图片附件
    private Spinner spinner_time_intervals; //邮件时间间隔
    private Spinner spinner_encryption; //加密方式

    private EditText et_port; //端口
    private EditText et_service; //邮件服务
    private EditText et_sender_address; //发送邮箱地址
    private EditText et_sender_password; //发送邮箱密码
    private EditText et_received_address_1; //接收邮箱地址
    private EditText et_received_address_2; //接收邮箱地址
    private EditText et_received_address_3; //接收邮箱地址
    private EditText et_topic; //邮件主题
    private EditText et_content; //邮件内容

    private LinearLayout ll_content; //邮件内容布局

    /**
     * Value list shared by the enable spinner and the snapshot spinner; index 0 is "true" and
     * index 1 is "false", in the same order as enableNames.
     */
    private List<String> enables = Arrays.asList("true","false");
    private List<String> enableNames = Arrays.asList(ResourceUtils.getString(R.string.dev_email_enable),ResourceUtils.getString(R.string.dev_email_disable));
    /**
     * Display names for encryption; encryptionValues and encryptionPort are read at the same
     * index, so picking "ssl" at index 2 sends "on" and suggests port 465.
     */
    private List<String> encryptionNames = Arrays.asList(ResourceUtils.getString(R.string.off),"TLS","ssl","STARTTLS");
    private List<String> encryptionValues = Arrays.asList("off","TLS","on","STARTTLS");
    private List<String> encryptionPort = Arrays.asList("25","587","465","587");
    private List<String> intervalNames = Arrays.asList(ResourceUtils.getString(R.string.dev_mail_set_min_1),ResourceUtils.getString(R.string.dev_mail_set_min_3),ResourceUtils.getString(R.string.dev_mail_set_min_5),ResourceUtils.getString(R.string.dev_mail_set_min_10));
    /**
     * Paired index by index with intervalNames; a reply value not in this list falls back to index
     * 0.
     */
    private List<String> intervalValues = Arrays.asList("60","180","300","600");

    /**
     * Shown in the password field instead of the device's password; spliceXml leaves the password
     * out while the field still holds this text.
     */
    private String placeHolder = "default";
    // The encryption position last selected; -1 until a reply's selection has been shown.
    private int encryptionPosition = -1;

    @Override
    public void initView() {
        setContentView(R.layout.activity_setting_email);
        setTitle(ResourceUtils.getString(R.string.dev_mail_set));
        spinner_email = findViewById(R.id.spinner_email);
        spinner_email.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Hides the detail layout when the chosen position maps to "false", so a disabled
                // setting shows only the switch.
                ll_content.setVisibility("true".equals(enables.get(position)) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        et_port = findViewById(R.id.et_port);
        spinner_image_enable = findViewById(R.id.spinner_image_enable);
        spinner_time_intervals = findViewById(R.id.spinner_time_intervals);
        spinner_encryption = findViewById(R.id.spinner_encryption);
        // Picking another encryption mode resets the port to that mode's usual port, at the same
        // index in encryptionPort; for example "ssl" at index 2 gives "465". The selection a reply
        // makes (notified later, at layout) keeps the device's port.
        spinner_encryption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skips the port reset for the first notification after a reply, when
                // encryptionPosition is still -1, and when the same item is chosen again.
                if (encryptionPosition >= 0 && encryptionPosition != position) {
                    et_port.setText(encryptionPort.get(position));
                }
                encryptionPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        et_service = findViewById(R.id.et_service);
        et_sender_address = findViewById(R.id.et_sender_address);
        et_sender_password = findViewById(R.id.et_sender_password);
        et_received_address_1 = findViewById(R.id.et_received_address_1);
        et_received_address_2 = findViewById(R.id.et_received_address_2);
        et_received_address_3 = findViewById(R.id.et_received_address_3);
        et_topic = findViewById(R.id.et_topic);
        et_content = findViewById(R.id.et_content);
        ll_content = findViewById(R.id.ll_content);
    }

    @Override
    public void initData() {
        // The device id comes from the launching intent's "did" extra; every later command is
        // addressed with it.
        did = getIntent().getStringExtra("did");
        LogUtil.e("email did = "+did);
        // The reply is handled asynchronously in resolveResult; the loading dialog is shown
        // meanwhile.
        DevicesManage.getInstance().cmd902(
                did,
                "GET /Network/Email",
                "");
        LogUtil.e("发送cmd = "+"GET /Network/Email");
        loadingDialog.showDialog();
    }

    @Override
    protected void resolveResult(Element rootElement) {
        // Replies with any other root element are ignored here.
        if("EMail".equals(rootElement.getName())){
            String isEnable = rootElement.element("Enable").getTextTrim();
            // Reset before the spinners are rebuilt, so the selection notification the rebuild
            // causes counts as the reply's own and does not replace the port.
            encryptionPosition = -1;
            initSpinner(
                    isEnable,
                    rootElement.element("SMTPTLSConfig").element("SMTPTLS").getTextTrim(),
                    rootElement.element("AttachedSnapshot").getTextTrim(),
                    rootElement.element("RefreshIntervals").getTextTrim()
            );
            // Set directly as well, because the spinner listener only fires later, at layout.
            ll_content.setVisibility("true".equals(isEnable) ? View.VISIBLE : View.GONE);
            // Written after initSpinner; with encryptionPosition at -1 the delayed listener call
            // keeps this device port.
            et_port.setText(rootElement.element("SMTPPort").getTextTrim());
            et_service.setText(rootElement.element("SMTPServer").getTextTrim());
            et_sender_address.setText(rootElement.element("SenderEmailAddress").getTextTrim());
            // The real password is never displayed; the placeholder marks it as unchanged.
            et_sender_password.setText(placeHolder);
            List<Element> receivers = rootElement.element("ReceiverList").elements();
            // Only the first three receivers fill the three fields; further receivers are ignored,
            // and with fewer receivers the remaining fields keep their earlier text.
            for(int i=0;i<receivers.size();i++){
                if(i == 0){
                    et_received_address_1.setText(receivers.get(i).element("EmailAddress").getTextTrim());
                }else if(i ==1){
                    et_received_address_2.setText(receivers.get(i).element("EmailAddress").getTextTrim());
                }else if(i == 2){
                    et_received_address_3.setText(receivers.get(i).element("EmailAddress").getTextTrim());
                }
            }
            et_topic.setText(rootElement.element("Topic").getTextTrim());
            et_content.setText(rootElement.element("Message").getTextTrim());
        }
    }

    /**
     * Rebuilds the four spinners from reply values; the enable and snapshot spinners share the
     * same name and value lists.
     */
    private void initSpinner(String isEmailEnabled, String email_encryption ,String image_enable, String time_intervals){
        initSpinner(spinner_email,enableNames,enables,isEmailEnabled);
        initSpinner(spinner_encryption,encryptionNames,encryptionValues,email_encryption);
        initSpinner(spinner_image_enable,enableNames,enables,image_enable);
        initSpinner(spinner_time_intervals,intervalNames,intervalValues,time_intervals);
    }
    /**
     * A fresh adapter is set for each reply, which also causes a new selection notification.
     */
    private void initSpinner(Spinner spinner, List<String> names, List<String> values, String value){
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        initSpinnerIndex(spinner,value,values);
    }

    private void initSpinnerIndex(Spinner spinner, String value, List<String> values){
        // An unknown value gives -1 and the first item is selected instead; for example a
        // RefreshIntervals of "120" shows the first interval, and that value is what confirm then
        // sends.
        int selectedItemIndex = values.indexOf(value);
        spinner.setSelection(selectedItemIndex < 0? 0 : selectedItemIndex);
    }

    public void onConfirmClick(View v){
        // Before any reply the spinner has no adapter and reports -1, so confirm does nothing
        // rather than index the value lists with -1.
        if (spinner_email.getSelectedItemPosition() < 0) {
            return;
        }

        String cmdString = spliceXml();
        // 日志中隐藏密码
        LogUtil.e("邮件配置参数："+cmdString.replaceAll("(?s)<SenderEmailPassword>.*?</SenderEmailPassword>", "<SenderEmailPassword>***</SenderEmailPassword>"));
        DevicesManage.getInstance().cmd902(
                did,
                "PUT /Network/Email"+"\r\n\r\n"+cmdString,
                "");
        loadingDialog.showDialog();
    }

    // 转义用户输入中的XML特殊字符
    private static String escapeXml(String text){
        // The ampersand is replaced first so the ampersands in the entities added afterwards are
        // not escaped a second time.
        return text.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;")
                .replace("\"","&quot;").replace("'","&apos;");
    }

    private String spliceXml(){
        StringBuilder sbXml = new StringBuilder();
        sbXml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sbXml.append("<EMail Version=\"1.0\">");

        sbXml.append("   <Enable>"+enables.get(spinner_email.getSelectedItemPosition())+"</Enable>");
        // An empty server field is written as an empty element; otherwise the text is escaped.
        sbXml.append("   <SMTPServer>"+(StringUtil.isEmpty(et_service.getText().toString())? "" : escapeXml(et_service.getText().toString()))+"</SMTPServer>");
        sbXml.append("   <SMTPPort>"+escapeXml(et_port.getText().toString())+"</SMTPPort>");
        // Authentication method and, further down, ConfigMode are always sent as fixed values,
        // whatever the reply contained.
        sbXml.append("   <SMTPAuthMethod>None</SMTPAuthMethod>");
        sbXml.append("   <SenderEmailAddress>"+(StringUtil.isEmpty(et_sender_address.getText().toString())? "" : escapeXml(et_sender_address.getText().toString()))+"</SenderEmailAddress>");
        String et_sender_password_sz = et_sender_password.getText().toString();
        // The password element is sent only when the field is non-empty and differs from the
        // placeholder; otherwise the request carries no password at all.
        if(!StringUtil.isEmpty(et_sender_password_sz) && !placeHolder.equals(et_sender_password_sz)){
            sbXml.append("<SenderEmailPassword>"+escapeXml(et_sender_password_sz)+"</SenderEmailPassword>");
        }
        // Maps the snapshot spinner position back through enables, so position 0 sends "true".
        sbXml.append("   <AttachedSnapshot>"+enables.get(spinner_image_enable.getSelectedItemPosition())+"</AttachedSnapshot>");
        sbXml.append("   <ConfigMode>custom</ConfigMode>");
        sbXml.append("   <RefreshIntervals>"+intervalValues.get(spinner_time_intervals.getSelectedItemPosition())+"</RefreshIntervals>");
        sbXml.append("   <Topic>"+escapeXml(et_topic.getText().toString())+"</Topic>");
        sbXml.append("   <Message>"+escapeXml(et_content.getText().toString())+"</Message>");
        sbXml.append("   <SMTPTLSConfig Version=\"1.0\">");
        // Sends the protocol value, not the display name; for example "ssl" is sent as "on".
        sbXml.append("      <SMTPTLS>"+encryptionValues.get(spinner_encryption.getSelectedItemPosition())+"</SMTPTLS>");
        sbXml.append("   </SMTPTLSConfig>");
        sbXml.append("   <ReceiverList Version=\"1.0\">");
        // IDs are numbered consecutively over the non-empty fields only; with the first field
        // empty and the other two filled, they get IDs 1 and 2.
        int id = 1;
        if(!StringUtil.isEmpty(et_received_address_1.getText().toString())){
            sbXml.append("   <Receiver Version=\"1.0\">");
            sbXml.append("      <ID>"+id+"</ID>");
            id++;
            sbXml.append("      <EmailAddress>"+escapeXml(et_received_address_1.getText().toString())+"</EmailAddress>");
            sbXml.append("   </Receiver>");
        }
        if(!StringUtil.isEmpty(et_received_address_2.getText().toString())){
            sbXml.append("   <Receiver Version=\"1.0\">");
            sbXml.append("      <ID>"+id+"</ID>");
            id++;
            sbXml.append("      <EmailAddress>"+escapeXml(et_received_address_2.getText().toString())+"</EmailAddress>");
            sbXml.append("   </Receiver>");
        }
        // The counter is not incremented here because no receiver follows the third field.
        if(!StringUtil.isEmpty(et_received_address_3.getText().toString())){
            sbXml.append("   <Receiver Version=\"1.0\">");
            sbXml.append("      <ID>"+id+"</ID>");
            sbXml.append("      <EmailAddress>"+escapeXml(et_received_address_3.getText().toString())+"</EmailAddress>");
            sbXml.append("   </Receiver>");
        }
        sbXml.append("   </ReceiverList>");
        sbXml.append("</EMail>");
        return sbXml.toString();
    }

    public void onSendTestEmailClick(View v){
        spliceXml();
        // The test command carries an empty body, so it does not include unsaved edits from the
        // form.
        DevicesManage.getInstance().cmd902(did,"PUT /System/SendTestEmail","");
        loadingDialog.showDialog();
    }
}
