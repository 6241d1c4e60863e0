/*
 * Runs the login screen. It checks that the account and password fields are filled in, then sends
 * a login request whose reply comes back through myHandler to onHandleMsg. A successful reply
 * stores the user model and the saved credentials and opens MainActivity; any other reply shows a
 * failure toast. Other buttons toggle password visibility, open registration or password
 * retrieval, or enter the main screen without logging in, and Back has to be pressed twice to
 * exit.
 */
package com.bradelin.hdwificambrazil.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bradelin.hdwificambrazil.HdwificambrazilApplication;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.base.model.BaseRequestParams;
import com.bradelin.hdwificambrazil.http.HdWifiCamSource;
import com.bradelin.hdwificambrazil.main.MainActivity;
import com.bradelin.hdwificambrazil.user.model.LoginResult;
import com.bradelin.hdwificambrazil.util.DensityUtils;
import com.bradelin.hdwificambrazil.util.DeviceUtil;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.util.SPUtil;
import com.bradelin.hdwificambrazil.util.ToastUtil;
import com.welteren.core.utils.PwdPolicyUtils;

public class LogingActivity extends BaseActivity {
    private EditText loginPhone,loginPassword;
    private CheckBox loginDisplayPassword;
    private TextView tv_login_local;
    /**
     * Time of the last Back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long exitTime = 0;

    @Override
    public void initView() {
        setContentView(R.layout.activity_login);
        hideTopTitleBar();
        tv_login_local = (TextView) findViewById(R.id.tv_login_local);
        loginDisplayPassword = (CheckBox) findViewById(R.id.login_display_password);
        loginPassword = (EditText) findViewById(R.id.login_password);
        loginPhone = (EditText)findViewById(R.id.login_phone);
        Drawable topDrawable = getResources().getDrawable(R.drawable.login_img);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here to 40dp
        // square before the icon is placed above the text.
        topDrawable.setBounds(0, 0, DensityUtils.dp2px(40), DensityUtils.dp2px(40));
        tv_login_local.setCompoundDrawables(null, topDrawable, null, null);
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onHandleMsg(Message msg) {
        super.onHandleMsg(msg);
        // Any handled message ends the wait begun in onLoginClick, so the dialog is dismissed
        // before the switch. Only what 1 is handled, the same number given as the first
        // HdWifiCamSource argument.
        loadingDialog.dismiss();
        switch (msg.what) {
            case 1:
                getLoginRusult((LoginResult) msg.obj);
                break;
            default:
                break;
        }
    }

    /**
     * 显示、隐藏密码
     * @param view
     */
    public void onLoginDisplayPassWordOnClick(View view) {
        if (loginDisplayPassword.isChecked()) {
            loginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            loginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // After the transformation changes, focus returns to the field and the cursor goes after
        // the last character so typing continues at the end.
        loginPassword.requestFocus();
        loginPassword.setSelection(loginPassword.getText().toString().length());
    }

    public void onLoginClick(View view) {
        if (TextUtils.isEmpty(loginPhone.getText().toString().trim())) {
            ToastUtil.s(ResourceUtils.getString(R.string.input_email));
            return;
        }
        // The password is trimmed only for this check and is sent untrimmed, so an all-space
        // password is rejected while spaces around a real one are kept.
        if (TextUtils.isEmpty(loginPassword.getText().toString().trim())) {
            ToastUtil.s(ResourceUtils.getString(R.string.inputpassword));
            return;
        }
        loadingDialog.showDialog();
        BaseRequestParams paramss = new BaseRequestParams();
        paramss.put("account", loginPhone.getText().toString().trim());
        paramss.put("password", loginPassword.getText().toString());
        paramss.put("mid", DeviceUtil.getDeviceID());
        HdwificambrazilApplication.Instance().dispatch(new HdWifiCamSource(1, this.myHandler,
                "/p6s/api/mgr/terminal/loginVerify/YOUR_APP_KEY?", false, LoginResult.class, paramss));
    }

    public void getLoginRusult(LoginResult result) {
        // Code 0 is the only success case. The account is read from the field again when the reply
        // arrives, not when the request was sent.
        if (result.getCode() == 0) {
            result.getData().setAccount(loginPhone.getText().toString().trim());
            HdwificambrazilApplication.Instance().setUserModel(result.getData());
            SPUtil.put("account", loginPhone.getText().toString().trim());
            SPUtil.put("password", PwdPolicyUtils.md5(loginPassword.getText().toString()));
            startActivity(new Intent(this, MainActivity.class));
            // Finishing removes the login screen so Back from MainActivity does not return here.
            finish();
        } else {
            showToast(ResourceUtils.getString(R.string.login_fail));
        }
    }

    public void onRegisteredClick(View view) {
        startActivity(new Intent(this, RegisteredActivity.class));
    }

    public void onRetrievePasswordClick(View view) {
        startActivity(new Intent(this, RetrievePasswordActivity.class));
    }

    public void onLocalClick(View view) {
        // Opens the main screen without setting any user model.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: with exitTime 0, a press at 10000 ms shows the toast and sets exitTime to
            // 10000. A press at 11500 ms (1500 apart) finishes, but one at 12500 ms (2500 apart)
            // shows the toast again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtil.s(ResourceUtils.getString(R.string.confirm_exit));
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
