/*
 * App-wide settings screen. It inflates its own layout, titles it and wires the home icon to open
 * the drawer of the hosting MainActivity. Its three rows share one click handler, which starts the
 * matching settings activity. Because of the cast in the home-icon handler, this fragment works
 * only inside MainActivity.
 */
package com.bradelin.hdwificambrazil.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseFragment;
import com.bradelin.hdwificambrazil.setting.HelpActivity;
import com.bradelin.hdwificambrazil.setting.SecuritySetting;
import com.bradelin.hdwificambrazil.setting.SystemActivity;
import com.bradelin.hdwificambrazil.util.ResourceUtils;

/**
 * 系统设置：the app-side settings, each row opening its screen.
 */
public class SystemSettingsFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private Context mContext;

    public static SystemSettingsFragment newInstance() {
        return new SystemSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once so that onCreateView can inflate with it; it is set while the fragment is
        // attached.
        mContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.fragment_system_settings, container, false);
        TextView titleName = rootView.findViewById(R.id.screenshot_title);
        titleName.setText(ResourceUtils.getString(R.string.system_settings));
        // Casts the host to MainActivity, so a different host activity would throw
        // ClassCastException on a tap.
        rootView.findViewById(R.id.home_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).setDrawerLayout();
            }
        });
        // All three rows register this fragment as their listener, so onClick tells them apart by
        // view id.
        rootView.findViewById(R.id.system_settings_system).setOnClickListener(this);
        rootView.findViewById(R.id.system_settings_security).setOnClickListener(this);
        rootView.findViewById(R.id.system_settings_help).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // An id that is not listed falls through and does nothing.
        switch (v.getId()) {
            case R.id.system_settings_system: //语言
                startActivity(new Intent(getActivity(), SystemActivity.class));
                break;
            case R.id.system_settings_security: //安全
                startActivity(new Intent(getActivity(), SecuritySetting.class));
                break;
            case R.id.system_settings_help: //帮助
                startActivity(new Intent(getActivity(), HelpActivity.class));
                break;
        }
    }
}
