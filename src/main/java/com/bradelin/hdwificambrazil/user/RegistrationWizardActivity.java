/*
 * Completes phone registration for the number passed in the "phone" extra. A 180-second countdown
 * on the resend button runs as a chain of delayed handler messages (what 2), and the button is
 * enabled only when the count reaches 0. Resend requests a new code with id 3. Register checks
 * that the two password fields match, then sends phone, password and code with id 1. On success it
 * sets result 999 and finishes.
 */
package com.bradelin.hdwificambrazil.user;

import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradelin.hdwificambrazil.HdwificambrazilApplication;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.base.model.BaseRequestParams;
import com.bradelin.hdwificambrazil.base.model.BaseResultModel;
import com.bradelin.hdwificambrazil.http.HdWifiCamSource;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.util.ToastUtil;
import com.bradelin.hdwificambrazil.view.ButtonBgUi;

public class RegistrationWizardActivity extends BaseActivity {
    private TextView registered_email;
    private EditText registered_verification_code, registered_password, registered_again_password;
    private String phone;
    private ButtonBgUi btn_send;
    private TextView registered_prompt;
    /**
     * Seconds left before resend is allowed. initSmsCount counts it down, and a successful resend
     * sets it back to 180.
     */
    private int cuttentCount = 180;


    @Override
    protected void onHandleMsg(Message msg) {
        super.onHandleMsg(msg);
        switch (msg.what) {
            case 1:
                getRegistrationWizardRusult((BaseResultModel) msg.obj);
                break;
            case 2:
                // Each tick runs initSmsCount, which queues the next tick until the count hits 0.
                initSmsCount();
                break;
            case 3:
                getMobileRegisteredRusult((BaseResultModel) msg.obj);
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_registered_wizard);
        setLeftImageVisibility(View.VISIBLE);
        setTitle(ResourceUtils.getString(R.string.wizard));

        registered_email = (TextView) findViewById(R.id.registered_email);
        registered_password = (EditText) findViewById(R.id.registered_password);
        registered_again_password = (EditText) findViewById(R.id.registered_again_password);
        registered_verification_code = (EditText) findViewById(R.id.registered_verification_code);
        btn_send = (ButtonBgUi) findViewById(R.id.btn_send_verification_code);
        registered_prompt=(TextView)findViewById(R.id.registered_prompt);
        // The first call shows "180s" and queues the next tick one second later.
        initSmsCount();
    }

    @Override
    public void initData() {
        phone = getIntent().getStringExtra("phone");
        registered_email.setText(phone);
        registered_prompt.setText(ResourceUtils.getString(R.string.verification_code_sended)+"\n"+phone);
        // The resend button stays disabled until initSmsCount reaches 0 and enables it.
        btn_send.setEnabled(false);
    }

    public void onResendClick(View view) {
        loadingDialog.showDialog();//手机获取验证码
        BaseRequestParams paramss = new BaseRequestParams();
        paramss.put("phone", phone);
        paramss.put("type", "1");
        // Id 3 routes the reply to getMobileRegisteredRusult. This uses the same endpoint and type
        // "1" as the first registration step.
        HdwificambrazilApplication.Instance().dispatch(new HdWifiCamSource(3, this.myHandler,
                "/p6s/api/mgr/terminal/code/YOUR_APP_KEY?", false, BaseResultModel.class, paramss));
    }

    public void onRegisteredClick(View view) {
        // Only equality after trimming is checked, so two empty fields pass and are sent.
        if (!registered_password.getText().toString().trim().equals(registered_again_password.getText().toString().trim())) {
            ToastUtil.s(ResourceUtils.getString(R.string.pwd_inconsistence));
            return;
        }
        loadingDialog.showDialog();
        BaseRequestParams paramss = new BaseRequestParams();
        paramss.put("phone", phone);
        // Sends the repeated password, which equals the first one after trimming because of the
        // check above.
        paramss.put("password", registered_again_password.getText().toString().trim());
        paramss.put("code", registered_verification_code.getText().toString().trim());
        HdwificambrazilApplication.Instance().dispatch(new HdWifiCamSource(1, this.myHandler,
                "/p6s/api/mgr/terminal/vcode/YOUR_APP_KEY?", false, BaseResultModel.class, paramss));
    }

    public void getMobileRegisteredRusult(BaseResultModel result) {
        loadingDialog.closeDialog();
        if (result.getCode() == 0) {
            // Resend is clickable only when the count is 0 and no tick is queued, so restarting
            // here starts a single new chain of ticks.
            cuttentCount = 180;
            btn_send.setEnabled(false);
            initSmsCount();
        } else {
            // The count is still 0 on failure, so re-enabling the button lets the user try again
            // at once.
            btn_send.setEnabled(true);
            ToastUtil.s(result.getError());
        }
    }

    public void getRegistrationWizardRusult(BaseResultModel result) {
        loadingDialog.closeDialog();
        if (result.getCode() == 0) {
            ToastUtil.s(ResourceUtils.getString(R.string.registersuccess));
            // 999 is the result code. RegisteredActivity finishes on any result, so this also
            // closes the first registration screen.
            setResult(999);
            finish();
        } else {
            ToastUtil.s(ResourceUtils.getString(R.string.register_fail));
        }
    }

    private void initSmsCount() {
        // Trace from 180: it shows "180s" and stores 179, and so on down to "1s", which stores 0.
        // The next tick shows the resend text, so the countdown lasts about 180 seconds.
        if (cuttentCount == 0) {
            btn_send.setText(ResourceUtils.getString(R.string.resend_code));
            btn_send.setEnabled(true);
        } else {
            btn_send.setText(cuttentCount + "s");
            cuttentCount--;
           // Message what 2 comes back through onHandleMsg to this method one second later.
           myHandler.sendEmptyMessageDelayed(2, 1000);
        }
    }
}
