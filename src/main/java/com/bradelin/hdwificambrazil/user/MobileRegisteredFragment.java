/*
 * Registers a user by phone number, first step: it sends the trimmed number with type "1" to the
 * verification-code endpoint through the application's dispatch queue. The reply comes back to
 * this fragment's handler and is routed to getMobileRegisteredRusult. On code 0 it opens
 * RegistrationWizardActivity with the phone number, where the user finishes registration.
 * Otherwise it shows the server's error text.
 */
package com.bradelin.hdwificambrazil.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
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
import com.bradelin.hdwificambrazil.util.ToastUtil;

public class MobileRegisteredFragment extends BaseFragment implements View.OnClickListener {
    private Context mContext;
    private View rootView;
    private EditText registered_modile;

    public static MobileRegisteredFragment newInstance() {
        return new MobileRegisteredFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept from onCreate because onCreateView inflates the layout through this context.
        mContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = LayoutInflater.from(mContext).inflate(
                R.layout.activity_mobile_registered, container, false);
        initView();
        return rootView;
    }

    public void initView() {
        registered_modile = (EditText) rootView.findViewById(R.id.registered_modile);
        rootView.findViewById(R.id.btn_registered).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog opened here is closed only in getMobileRegisteredRusult, so every reply must
        // pass through onHandleMsg case 1.
        loadingDialog.showDialog();//手机获取验证码
        BaseRequestParams paramss = new BaseRequestParams();
        paramss.put("phone", registered_modile.getText().toString().trim());
        paramss.put("type", "1");
        // The first argument 1 matches case 1 in onHandleMsg, and BaseResultModel.class is the
        // type that the handler casts msg.obj to.
        HdwificambrazilApplication.Instance().dispatch(new HdWifiCamSource(1, this.myHandler,
                "/p6s/api/mgr/terminal/code/YOUR_APP_KEY?", false, BaseResultModel.class, paramss));
    }

    @Override
    protected void onHandleMsg(Message msg) {
        super.onHandleMsg(msg);
        switch (msg.what) {
            case 1:
                // The cast holds because the request above named BaseResultModel.class as its
                // result type.
                getMobileRegisteredRusult((BaseResultModel) msg.obj);
                break;
            default:
                break;
        }
    }

    public void getMobileRegisteredRusult(BaseResultModel result) {
        loadingDialog.closeDialog();
        // Code 0 is treated as success. Any other code shows result.getError() and keeps the user
        // on this page.
        if (result.getCode() == 0) {
            ToastUtil.s(ResourceUtils.getString(R.string.login_third_has_send));
            Intent intent = new Intent(getActivity(), RegistrationWizardActivity.class);
            // The number is read again from the field rather than from the sent request, so the
            // wizard receives whatever the field holds when the reply arrives.
            intent.putExtra("phone", registered_modile.getText().toString().trim());
            // When the wizard returns a result, the host RegisteredActivity finishes in its
            // onActivityResult whatever the codes are.
            startActivityForResult(intent, 999);
        } else {
            ToastUtil.s(result.getError());
        }
    }
}
