/*
 * Shows a Wi-Fi setup screen for one device. initView inflates the layout, binds the show-password
 * checkbox and the password field, and looks up the device in DeviceCache by the "did" intent
 * extra. initData fills a spinner with three fixed entries and toasts whichever entry is selected.
 * The checkbox handler switches the password field between masked and plain text, and depends on
 * initView having bound both views first.
 */
package com.bradelin.hdwificambrazil.setting;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.model.DeviceCache;
import com.bradelin.hdwificambrazil.model.DeviceModel;
import com.bradelin.hdwificambrazil.util.ToastUtil;

public class WifiDeployActivity extends BaseActivity {

    private CheckBox loginDisplayPassword;
    private EditText login_password;
    private DeviceModel deviceModel;
    private Spinner spinner;
    private ArrayAdapter<String> adapter;

    @Override
    public void initView() {
        setContentView(R.layout.activity_wifi_deploy);
        setLeftImageVisibility(View.VISIBLE);

        loginDisplayPassword = (CheckBox) findViewById(R.id.login_display_password);
        login_password = (EditText) findViewById(R.id.wifi_deploy_password);
        String did = getIntent().getStringExtra("did");
        deviceModel = DeviceCache.Instance().getDeviceItem(did);
    }

    @Override
    public void initData() {
        String[] mItems = {"wifi1", "wifi2", "wifi3"};
        spinner = (Spinner) findViewById(R.id.wifi_deploy_spinner);
        // Each entry is drawn with the platform one-line dropdown layout, with its text placed in
        // android.R.id.text1.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, mItems);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ToastUtil.s(adapter.getItem(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                ToastUtil.s("onNothingSelected");
            }
        });
    }

    public void onLoginDisplayPassWordOnClick(View view) {
        // Checked shows the password as plain text; unchecked masks it again.
        if (loginDisplayPassword.isChecked()) {
            login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Refocusing the field and moving the selection to the text length puts the caret after
        // the last character, so switching modes does not leave the cursor at the start.
        login_password.requestFocus();
        login_password.setSelection(login_password.getText().toString().length());
    }

}
