/*
 * Asks the server to email password-reset mail. The field registered_again_password holds the
 * email address. onConfirmClick rejects an empty field and text that fails StringUtil.checkEmail,
 * then posts the trimmed address to the sendmsg endpoint with id 1. The reply comes back through
 * onHandleMsg. Code 0 shows a sent message and closes the screen, and any other code shows a fixed
 * failure message.
 */
package com.bradelin.hdwificambrazil.user;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bradelin.hdwificambrazil.HdwificambrazilApplication;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.base.model.BaseRequestParams;
import com.bradelin.hdwificambrazil.base.model.BaseResultModel;
import com.bradelin.hdwificambrazil.http.HdWifiCamSource;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.util.StringUtil;
import com.bradelin.hdwificambrazil.util.ToastUtil;

public class RetrievePasswordActivity extends BaseActivity {
    private EditText registered_again_password;

    @Override
    protected void onHandleMsg(Message msg) {
        super.onHandleMsg(msg);
        switch (msg.what) {
            case 1:
                getRetrievePasswordRusult((BaseResultModel) msg.obj);
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_retrieve_password);
        setLeftImageVisibility(View.VISIBLE);
        setTitle(ResourceUtils.getString(R.string.forget_Password));
    }

    @Override
    public void initData() {
        // onConfirmClick reads this field, so the lookup must run before any click.
        registered_again_password = (EditText) findViewById(R.id.registered_again_password);
    }

    public void onConfirmClick(View view) {
        // The empty test and checkEmail use the untrimmed text, and only the value sent is
        // trimmed.
        if (TextUtils.isEmpty(registered_again_password.getText().toString())) {
            ToastUtil.s(ResourceUtils.getString(R.string.input_email));
            return;
        }
        if (!StringUtil.checkEmail(registered_again_password.getText().toString())) {
            ToastUtil.s(ResourceUtils.getString(R.string.email_fmt_error));
            return;
        }
        BaseRequestParams paramss = new BaseRequestParams();
        paramss.put("email", registered_again_password.getText().toString().trim());
        // No loading dialog is shown for this request, and id 1 matches case 1 in onHandleMsg.
        HdwificambrazilApplication.Instance().dispatch(new HdWifiCamSource(1, this.myHandler, "/p6s/api/mgr/terminal/sendmsg/YOUR_APP_KEY?", false, BaseResultModel.class, paramss));
    }

    public void getRetrievePasswordRusult(BaseResultModel result) {
        if (result.getCode() == 0) {
            ToastUtil.s(ResourceUtils.getString(R.string.email_sended));
            finish();
        } else {
            // The server's own error text is not shown here, unlike the registration screens.
            ToastUtil.s(ResourceUtils.getString(R.string.login_third_email_fail));
        }
    }
}
