/*
 * Completes an email registration after a code has been sent: the user enters a password twice and
 * the received code, and the activity posts them to the register endpoint. Network replies and a
 * one-second countdown tick both arrive through onHandleMsg, keyed by message number. The
 * countdown keeps the resend button disabled while it runs and enables it at zero; a successful
 * resend resets it and starts again. On success the activity returns result 999 and finishes.
 */
package com.bradelin.hdwificambrazil.user;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradelin.hdwificambrazil.HdwificambrazilApplication;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.base.model.BaseRequestParams;
import com.bradelin.hdwificambrazil.base.model.BaseResultModel;
import com.bradelin.hdwificambrazil.http.HdWifiCamSource;
import com.bradelin.hdwificambrazil.user.model.EmailRegisteredParameter;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.util.ToastUtil;
import com.bradelin.hdwificambrazil.view.ButtonBgUi;

public class EmailRegisteredActivity extends BaseActivity implements View.OnClickListener {

    private TextView registered_email;
    private EditText registered_password;
    private EditText registered_again_password;
    private EditText registered_verification_code;
    private ButtonBgUi btn_send;
    private TextView registered_prompt;
    private String email;

    @Override
    protected void onHandleMsg(Message msg) {
        super.onHandleMsg(msg);
        // Case 1 is the reply to the register request and case 3 the reply to a resend, matching
        // the ids passed to HdWifiCamSource; case 2 is the countdown tick posted by initSmsCount.
        switch (msg.what) {
            case 1:
                getRegistrationWizardRusult((BaseResultModel) msg.obj);
                break;
            case 2:
                initSmsCount();
                break;
            case 3:
                getMobileRegisteredRusult((BaseResultModel) msg.obj);
                break;
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_email_registered);
        setLeftImageVisibility(View.VISIBLE);
        setTitle(ResourceUtils.getString(R.string.wizard));
        registered_email = (TextView) findViewById(R.id.registered_email);
        registered_password = (EditText) findViewById(R.id.registered_password);
        registered_again_password = (EditText) findViewById(R.id.registered_again_password);
        registered_prompt = (TextView) findViewById(R.id.registered_prompt);
        btn_send = (ButtonBgUi) findViewById(R.id.btn_send_verification_code);
        registered_verification_code = (EditText) findViewById(R.id.registered_verification_code);

        findViewById(R.id.btn_email).setOnClickListener(this);

        // The address comes from the "email" extra set by EmailRegisteredFragment and is only
        // displayed here.
        email = getIntent().getStringExtra("email");
        registered_prompt.setText(ResourceUtils.getString(R.string.verification_code_sended) + "\n" + email);
        registered_email.setText(email);
        // The button stays disabled until the first countdown reaches zero, 180 ticks later.
        btn_send.setEnabled(false);
        initSmsCount();
    }

    /**
     * Requests a new code for the same email with request id 3; the reply goes to
     * getMobileRegisteredRusult, which restarts the countdown.
     */
    public void onResendClick(View view) {
        loadingDialog.showDialog();
        final BaseRequestParams params = new BaseRequestParams();
        params.put("email", email);
        params.put("mode", "email_code");
        params.put("type", "1");
        HdwificambrazilApplication.Instance().dispatch(new HdWifiCamSource(3, myHandler, "/p6s/api/mgr/terminal/sendCode/" +
                "YOUR_APP_SN" + "?",
                false, BaseResultModel.class, params));
    }

    @Override
    public void onClick(View v) {
        // Checks run in the order password, confirmation, match, then code, and stop at the first
        // failure with a toast; values are compared after trimming, so " abc" and "abc" count as
        // equal.
        if (TextUtils.isEmpty(registered_password.getText().toString().trim())) {
            ToastUtil.s(ResourceUtils.getString(R.string.inputpassword));
            return;
        }

        if (TextUtils.isEmpty(registered_again_password.getText().toString().trim())) {
            ToastUtil.s(ResourceUtils.getString(R.string.inputpassword));
            return;
        }

        if (!registered_password.getText().toString().trim().equals(registered_again_password.getText().toString().trim())) {
            ToastUtil.s(ResourceUtils.getString(R.string.pwd_inconsistence));
            return;
        }

        if (TextUtils.isEmpty(registered_verification_code.getText().toString().trim())) {
            ToastUtil.s(ResourceUtils.getString(R.string.phone_vf_code));
            return;
        }

        loadingDialog.showDialog();
        final EmailRegisteredParameter parameter = new EmailRegisteredParameter();
        parameter.setEmail(email);
        parameter.setSn("YOUR_APP_SN");
        parameter.setEmailCode(registered_verification_code.getText().toString().trim());
        parameter.setAccount(email);//账号
        parameter.setSource("1");
        parameter.setPwd(registered_password.getText().toString().trim());
        HdwificambrazilApplication.Instance().dispatch(new HdWifiCamSource(1, myHandler, "/p6s/api/mgr/terminal/emailRegister", true,
                BaseResultModel.class, parameter));
    }

    /**
     * Code 0 means success; result 999 matches the request code that EmailRegisteredFragment
     * passes to startActivityForResult.
     */
    private void getRegistrationWizardRusult(BaseResultModel baseResultModel) {
        loadingDialog.closeDialog();
        if (baseResultModel.getCode() == 0) {
            ToastUtil.s(ResourceUtils.getString(R.string.register_success));
            setResult(999);
            finish();
        } else {
            ToastUtil.s(ResourceUtils.getString(R.string.register_fail));
        }
    }

    public void getMobileRegisteredRusult(BaseResultModel baseResultModel) {
        loadingDialog.closeDialog();
        if (baseResultModel.getCode() == 0) {
            // Resetting to 180 starts another countdown.
            cuttentCount = 180;
            btn_send.setEnabled(false);
            initSmsCount();
        } else {
            // On failure the button is enabled again so the user can retry, and the error text
            // from the reply is shown.
            btn_send.setEnabled(true);
            ToastUtil.s(baseResultModel.getError());
        }
    }

    /**
     * Seconds left before a resend is allowed; initSmsCount decrements it once per tick.
     */
    private int cuttentCount = 180;

    /**
     * Each call shows the count and posts message 2 one second later, which calls this method
     * again: from 180 the button reads "180s", then "179s", down to "1s", and the next call sees 0
     * and shows the resend text.
     */
    private void initSmsCount() {
        if (cuttentCount == 0) {
            btn_send.setText(ResourceUtils.getString(R.string.resend_code));
            btn_send.setEnabled(true);
            return;
        }
        btn_send.setText(cuttentCount + "s");
        cuttentCount--;
        myHandler.sendEmptyMessageDelayed(2, 1000);
    }

}
