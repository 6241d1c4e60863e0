/*
 * Changes the signed-in user's password. onConfirmClick runs five checks in order and stops at the
 * first that fails. It then sends the account and cid from the application's user model, with the
 * old and new passwords, in an EmailRegisteredParameter. On code 0 it closes every open activity
 * and starts LogingActivity, so the user must sign in again. Any other code shows a fixed error.
 */
package com.bradelin.hdwificambrazil.user;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bradelin.hdwificambrazil.HdwificambrazilApplication;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.base.model.BaseResultModel;
import com.bradelin.hdwificambrazil.http.HdWifiCamSource;
import com.bradelin.hdwificambrazil.user.model.EmailRegisteredParameter;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.util.ToastUtil;

public class UpadatePasswordActivity extends BaseActivity {
    /**
     * All three are looked up in initData and read only in onConfirmClick.
     */
    private EditText registered_again_new_password,registered_old_password,registered_new_password;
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
        setContentView(R.layout.activity_update_password);
        setLeftImageVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
         registered_again_new_password = (EditText) findViewById(R.id.registered_again_new_password);
         registered_old_password = (EditText) findViewById(R.id.registered_old_password);
         registered_new_password = (EditText) findViewById(R.id.registered_new_password);
    }
    public void onConfirmClick(View view) {
        // The order is empty old, empty new, empty repeat, repeat differs from new, and new equals
        // old. For example, old "abc", new "abc" and repeat "abc" pass the first four checks and
        // are stopped by the fifth.
        if (TextUtils.isEmpty(registered_old_password.getText().toString().trim())) {
            ToastUtil.s(ResourceUtils.getString(R.string.input_old_pwd));
            return;
        }
        if (TextUtils.isEmpty( registered_new_password.getText().toString().trim())) {
            ToastUtil.s(ResourceUtils.getString(R.string.input_new_pwd));
            return;
        }
        if (TextUtils.isEmpty(registered_again_new_password.getText().toString().trim())) {
            ToastUtil.s(ResourceUtils.getString(R.string.input_re_new_pwd));
            return;
        }
        if (!registered_again_new_password.getText().toString().trim().equals(registered_new_password.getText().toString().trim())) {
            ToastUtil.s(ResourceUtils.getString(R.string.tips_new_passwords_do_not_match));
            return;
        }
        if (registered_old_password.getText().toString().trim().equals(registered_new_password.getText().toString().trim())) {
            ToastUtil.s(ResourceUtils.getString(R.string.The_password_is_the_same));
            return;
        }
        EmailRegisteredParameter parameter = new EmailRegisteredParameter();
        // Needs a user model already set on the application, because both account and cid come
        // from it.
        parameter.setAccount(HdwificambrazilApplication.Instance().getUserModel().getAccount());
        parameter.setPwd(registered_old_password.getText().toString().trim());
        parameter.setNpwd(registered_new_password.getText().toString().trim());
        parameter.setCid(HdwificambrazilApplication.Instance().getUserModel().getCid());
        // Unlike the other requests in these screens, the path has no trailing "?", the fourth
        // argument is true, and a parameter object takes the place of BaseRequestParams.
        HdwificambrazilApplication.Instance().dispatch(new HdWifiCamSource(1, this.myHandler, "/p6s/api/mgr/terminal/modifyPwd/YOUR_APP_KEY", true, BaseResultModel.class,parameter));
    }
    private void getRetrievePasswordRusult(BaseResultModel result) {
        if (result.getCode() == 0) {
            ToastUtil.s(ResourceUtils.getString(R.string.modify_pwd_success));
            // closeAllActivity runs before the login screen starts, so none of the old screens
            // remain behind it, and finish also ends this one.
            HdwificambrazilApplication.Instance().closeAllActivity();
            startActivity(new Intent(this, LogingActivity.class));
            finish();
        } else {
            ToastUtil.s(ResourceUtils.getString(R.string.modify_error));
        }
    }
}
