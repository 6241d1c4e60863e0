/*
 * Changes a device user's password over the device command channel. initData registers the
 * receiver and sends a GET for user 1. While isSetPsw is false, the receiver parses the reply into
 * the user fields. onConfirmClick checks the entries, sets isSetPsw and PUTs a user record that
 * echoes the fetched level and addresses along with the new password. The receiver judges that
 * PUT's reply. The receiver is unregistered in onDestroy.
 */
package com.bradelin.hdwificambrazil.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.model.DeviceCache;
import com.bradelin.hdwificambrazil.model.DeviceModel;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.util.ResourceUtils;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * P2P密码
 */
public class UpdateP2PPasswordActivity extends BaseActivity {

    private EditText update_p2p_new_password;
    private EditText update_p2p_confirm_password;
    private EditText update_p2p_old_password;
    /**
     * Holds the cached password that onConfirmClick compares the old-password entry against.
     */
    private DeviceModel deviceModel = null;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP".equals(intent.getAction())) {
                LogUtil.d("cmd902接口返回" + intent.getStringExtra("deviceId"));
                // Closed before any parsing, so the dialog goes away even when the reply cannot be
                // handled.
                loadingDialog.closeDialog();
                try {
                    String http = intent.getStringExtra("http");
                    // A reply with no XML prolog, or a null http extra, makes this throw. The
                    // empty catch swallows it and the fields stay unset, so onConfirmClick later
                    // returns without sending.
                    int i = http.indexOf("<?xml");
                    String subString = http.substring(i);
                    LogUtil.d("cmd902接口结果" + subString);
                    if (!isSetPsw) {
                        initUserInfo(subString);
                    }
                } catch (Exception ex) {

                } finally {
                    // After a PUT, the new password is cached and the screen closes only when the
                    // device answered 200; otherwise the screen stays with the failure shown.
                    if (isSetPsw && String.valueOf(intent.getStringExtra("http")).matches("(?s)HTTP/1\\.\\d 200\\b.*")) {
                        // The cache is updated so that the next old-password check compares
                        // against the new password.
                        DeviceCache.Instance().getDeviceItem(did).setPsw(update_p2p_new_password.getText().toString());
                        showToast(R.string.tips_operation_sdcard_success);
                        finish();
                    } else if (isSetPsw) {
                        showToast(R.string.modify_error);
                    }
                }
            }
        }
    };


    String TAG = "XMLLLLLLL";
    String ID;
    String UserName;
    String UserLevel;
    String IPAddress;
    String MACAddress;
    private String did;
    /**
     * False while the first GET is outstanding. onConfirmClick sets it before the PUT and nothing
     * clears it, so every later reply is judged as a PUT answer.
     */
    private boolean isSetPsw = false;

    @Override
    public void initView() {
        setContentView(R.layout.activity_update_p2p_password);
        did = getIntent().getStringExtra("did");
        setTitle(ResourceUtils.getString(R.string.dev_set_security));
        setLeftImageVisibility(View.VISIBLE);
        update_p2p_old_password = findViewById(R.id.update_p2p_old_password);
        update_p2p_new_password = findViewById(R.id.update_p2p_new_password);
        update_p2p_confirm_password = findViewById(R.id.update_p2p_confirm_password);
    }

    @Override
    public void initData() {

        loadingDialog.showDialog();
        deviceModel = DeviceCache.Instance().getDeviceItem(did);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        registerReceiver(receiver, filter);
        DevicesManage.getInstance().cmd902(did,
                "GET /System/Users/1",
                "");


    }

    /**
     * Pulls the text of each ID, UserName, IPAddress, MACAddress and UserLevel start tag into the
     * field of the same name. Other tags are skipped, and a repeated tag overwrites the earlier
     * value. On a parse error the fields keep what was read up to that point.
     */
    private void initUserInfo(String xml) {  //拿到xml格式
        try {
            //创建工厂类的实例---为了创建具体的解析对象
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            //得到解析出
            XmlPullParser pullParser = factory.newPullParser();
            pullParser.setInput(new StringReader(xml));
            int type = pullParser.getEventType();   //得到当前的事件类型
            while (type != XmlPullParser.END_DOCUMENT) {
                //获取当前结点的标签
                String nodeName = pullParser.getName();
                Log.i(TAG, "nodeName : " + nodeName);
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if ("ID".equals(nodeName)) {
                            ID = pullParser.nextText();
                            Log.i(TAG, "ID : " + ID);
                        }
                        if ("UserName".equals(nodeName)) {
                            UserName = pullParser.nextText();
                            Log.i(TAG, "UserName : " + UserName);
                        }

                        if ("IPAddress".equals(nodeName)) {
                            IPAddress = pullParser.nextText();
                            Log.i(TAG, "IPAddress : " + IPAddress);
                        }
                        if ("MACAddress".equals(nodeName)) {
                            MACAddress = pullParser.nextText();
                            Log.i(TAG, "MACAddress : " + MACAddress);
                        }
                        if ("UserLevel".equals(nodeName)) {
                            UserLevel = pullParser.nextText();
                            Log.i(TAG, "UserLevel : " + UserLevel);
                        }
                        break;
                }
                //下一个
                type = pullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onConfirmClick(View view) {
        // If the cached password is null, it never equals the entered text, so the user is told
        // the password is wrong.
        if (!update_p2p_old_password.getText().toString().equals(deviceModel.getPsw())) {
            showToast(R.string.tips_wifi_wrongpassword);
            return;
        }

        // The two new-password entries must match exactly; two empty entries pass this check.
        if (!update_p2p_new_password.getText().toString().equals(update_p2p_confirm_password.getText().toString())) {
            showToast(R.string.tips_new_passwords_do_not_match);
            return;
        }
        if (UserLevel == null || IPAddress == null || MACAddress == null) {
            return;
        }
        loadingDialog.showDialog();
        // Set before the request so the receiver treats its reply as the PUT answer. htmlEncode
        // escapes characters such as < and & so that the password cannot break the XML body.
        isSetPsw = true;
        // UserLevel, IPAddress and MACAddress come from the earlier GET; if it failed nothing is
        // sent.
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<User>" +
                "<ID></ID>" +
                "<UserName>admin</UserName>" +
                "<Password>" + TextUtils.htmlEncode(update_p2p_new_password.getText().toString()) + "</Password>" +
                "<UserLevel>" + UserLevel + "</UserLevel>" +
                "<IPAddress>" + IPAddress + "</IPAddress>" +
                "<MACAddress>" + MACAddress + "</MACAddress>" +
                "</User>";
        // the password is masked in the log
        LogUtil.i("参数：" + xml.replaceAll("<Password>.*?</Password>", "<Password>***</Password>"));
        DevicesManage.getInstance().cmd902(did,
                "PUT /System/Users/1\r\n\r\n" + xml,
                "");

    }

    public void onCancelClick(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(receiver);
    }
}
