/*
 * Shows the signed-in account and offers two actions: switching the host to fragment 0 and opening
 * the password-change screen. onCreate keeps the context that onCreateView inflates with, and init
 * then wires the clicks. Every action casts getActivity() to MainActivity, so this fragment must
 * be hosted by MainActivity.
 */
package com.bradelin.hdwificambrazil.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradelin.hdwificambrazil.HdwificambrazilApplication;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseFragment;
import com.bradelin.hdwificambrazil.main.MainActivity;

public class AccountManagementFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private TextView account_management_mobile;
    private Context mContext;

    public static AccountManagementFragment newInstance() {
        return new AccountManagementFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the context saved in onCreate rather than the given inflater; attachToRoot
        // is false so the framework adds the returned view.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.fragment_account_management, container, false);
        init();
        return rootView;
    }

    public void init() {

        account_management_mobile = (TextView) rootView.findViewById(R.id.account_management_mobile);
        rootView.findViewById(R.id.account_management_user_device).setOnClickListener(this);
        rootView.findViewById(R.id.account_management_update_password).setOnClickListener(this);

        // Reads the account from the application-wide user model, which must already be set when
        // this view is created.
        account_management_mobile.setText(HdwificambrazilApplication.Instance().getUserModel().getAccount());

        rootView.findViewById(R.id.home_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).setDrawerLayout();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only these two rows share this listener, so any click other than the device row counts
        // as the password one.
        if(v.getId() == R.id.account_management_user_device){
            OnUserDeviceClick();
        }else{
            OnUpdatePasswordClick();
        }
    }

    public void OnUserDeviceClick(){
        ((MainActivity)getActivity()).setCurrentShowFragment(0);
    }

    public void OnUpdatePasswordClick(){
        startActivity(new Intent(getActivity(), UpadatePasswordActivity.class));
    }
}
