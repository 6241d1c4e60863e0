/*
 * Shows one checkbox for the "securityEnable" preference stored through SPUtil and saves every
 * change to it at once. The checkbox is disabled and shown unchecked when there is neither a
 * stored account nor a stored password.
 */
package com.bradelin.hdwificambrazil.setting;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.util.SPUtil;
import com.bradelin.hdwificambrazil.util.StringUtil;

public class SecuritySetting extends BaseActivity {

    private CheckBox securityBox;
    private boolean securityEnable;

    @Override
    public void initView() {
        setContentView(R.layout.activity_security);
        setLeftImageVisibility(View.VISIBLE);
        setTitle(ResourceUtils.getString(R.string.dev_set_security));

        // Read before initData so the stored value can set the box's first state.
        securityEnable = (boolean) SPUtil.get("securityEnable",false);

    }

    @Override
    public void initData() {
        securityBox = findViewById(R.id.security_box);
        // The listener is attached before the state is set below, so those setChecked calls are
        // saved back too when they change the box.
        securityBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtil.put("securityEnable",isChecked);
                securityBox.setChecked(isChecked);
            }
        });
        String account = (String) SPUtil.get("account","");
        String password = (String) SPUtil.get("password","");

        // Both values must be empty for the box to be locked off. If only one is empty, the stored
        // flag still applies.
        if(StringUtil.isEmpty(account)&&StringUtil.isEmpty(password)){
            securityBox.setChecked(false);
            securityBox.setEnabled(false);
        }else if(securityEnable){
            securityBox.setChecked(true);
        }
    }
}
