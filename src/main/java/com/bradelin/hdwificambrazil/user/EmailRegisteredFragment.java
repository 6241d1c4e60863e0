/*
 * Performs the first step of email registration: it checks the typed address and asks the server
 * to send a code to it. It reuses the mobile-registration layout, hides registered_layout and
 * turns the mobile field into an email field. When the reply reports success it opens
 * EmailRegisteredActivity with the trimmed address under request code 999, where the user finishes
 * registering.
 */
package com.bradelin.hdwificambrazil.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bradelin.hdwificambrazil.HdwificambrazilApplication;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseFragment;
import com.bradelin.hdwificambrazil.base.model.BaseRequestParams;
import com.bradelin.hdwificambrazil.base.model.BaseResultModel;
import com.bradelin.hdwificambrazil.http.HdWifiCamSource;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.util.StringUtil;
import com.bradelin.hdwificambrazil.util.ToastUtil;

public class EmailRegisteredFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private Context mContext;
    private EditText registered_email;

    public static EmailRegisteredFragment newInstance() {
        return new EmailRegisteredFragment();
    }

    /**
     * Only message 1 is handled, the reply to the send-code request dispatched with that id in
     * onClick.
     */
    @Override
    protected void onHandleMsg(Message message) {
        super.onHandleMsg(message);
        switch (message.what) {
            case 1:
                getMobileRegisteredRusult((BaseResultModel) message.obj);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the context saved in onCreate; attachToRoot is false so the framework adds
        // the returned view.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.activity_mobile_registered, container, false);
        initView();
        return rootView;
    }

    public void initView() {

        rootView.findViewById(R.id.registered_layout).setVisibility(View.GONE);
        registered_email = (EditText) rootView.findViewById(R.id.registered_modile);
        // Only the input type and hint change; the view keeps its mobile-field id.
        registered_email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        registered_email.setHint(ResourceUtils.getString(R.string.input_email));
        rootView.findViewById(R.id.btn_registered).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The emptiness check uses the raw text, so spaces alone pass it and are left to
        // checkEmail; the trimmed address is what gets sent.
        if (TextUtils.isEmpty(registered_email.getText().toString())) {
            ToastUtil.s(ResourceUtils.getString(R.string.input_email));
            return;
        }

        if (!StringUtil.checkEmail(registered_email.getText().toString())) {
            ToastUtil.s(ResourceUtils.getString(R.string.email_fmt_error));
            return;
        }

        loadingDialog.showDialog();
        final BaseRequestParams params = new BaseRequestParams();
        params.put("email", registered_email.getText().toString().trim());
        // The same email, mode and type values are sent by EmailRegisteredActivity.onResendClick,
        // so both code requests match.
        params.put("mode", "email_code");
        params.put("type", "1");
        HdwificambrazilApplication.Instance().dispatch(new HdWifiCamSource(1, myHandler, "/p6s/api/mgr/terminal/sendCode/" +
                "YOUR_APP_SN" + "?",
                false, BaseResultModel.class, params));
    }

    public void getMobileRegisteredRusult(BaseResultModel baseResultModel) {
        loadingDialog.closeDialog();
        if (baseResultModel.getCode() == 0) {
            ToastUtil.s(ResourceUtils.getString(R.string.login_third_email_suc));
            Intent intent = new Intent(getActivity(), EmailRegisteredActivity.class);
            // The activity reads this "email" extra and uses it as both the email and the account.
            intent.putExtra("email", registered_email.getText().toString().trim());
            startActivityForResult(intent, 999);
        } else {
            // A failure shows the server's error text and keeps the user here to correct the
            // address.
            ToastUtil.s(baseResultModel.getError());
        }
    }
}
