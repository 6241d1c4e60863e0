/*
 * Shows a screen for a cached device and reads a code with a scanner activity. initView looks up
 * the device by the did extra, and initData uses its sid as the title. Scanning needs the camera
 * permission. If it is already granted, the scanner starts with a ZxingConfig. If not, the
 * permission callback starts the scanner, without that config. Either way the decoded text comes
 * back through onActivityResult and is shown in a toast. The confirm and local-network buttons
 * only show toasts.
 */
package com.bradelin.hdwificambrazil.setting;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.model.DeviceCache;
import com.bradelin.hdwificambrazil.model.DeviceModel;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.util.ToastUtil;
import com.bradelin.hdwificambrazil.zxinglibrary.android.CaptureActivity;
import com.bradelin.hdwificambrazil.zxinglibrary.bean.ZxingConfig;

/**
 * 修改设备
 */
public class UpadateDeviceActivity extends BaseActivity {
    private DeviceModel model;
    private EditText update_device_password;
    private EditText update_device_uid;
    private EditText update_device_name;
    /**
     * Request code for the camera permission request, matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
    /**
     * Request code that links the scanner launch to its result in onActivityResult.
     */
    private static final int CODE_COUPON_EXCHANGE = 20480;

    @Override
    public void initView() {
        setContentView(R.layout.activity_update_device);
        // Looked up in initView because initData, which runs afterwards, calls getSid on it.
        model = DeviceCache.Instance().getDeviceItem(getIntent().getStringExtra("did"));
        update_device_name = findViewById(R.id.update_device_name);
        update_device_uid = findViewById(R.id.update_device_uid);
        update_device_password = findViewById(R.id.update_device_password);
    }

    @Override
    public void initData() {
        setTitle(model.getSid());
        setLeftImageVisibility(View.VISIBLE);
        showRightImage(R.drawable.icon_add_sel);

    }

    public void onScanLocalAreaNetworkClick(View view) {
        ToastUtil.s("局域网");
    }

    public void onCancelClick(View view) {
        finish();
    }

    public void onConfirmClick(View view) {
        ToastUtil.s("确认");
    }

    public void onScanQRcodeClick(View view) {

        // Without the permission, this click only asks for it. The scanner is then opened from
        // onRequestPermissionsResult once the user grants it.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {  //检查一下是否有权限
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA
            }, MY_PERMISSIONS_REQUEST_CALL_PHONE);
        } else {
            Intent intent = new Intent(this, CaptureActivity.class);
            /*ZxingConfig是配置类
             * */
            ZxingConfig config = new ZxingConfig();
            config.setPlayBeep(true);//是否播放扫描声音
            config.setShake(true);//是否震动
            config.setDecodeBarCode(true);//是否扫描条形码
            config.setReactColor(R.color.color_28dd74);//设置扫描框四个角的颜色
            config.setScanLineColor(R.color.color_28dd74);//设置扫描线颜色
            intent.putExtra("zxingConfig", config);

            startActivityForResult(intent, CODE_COUPON_EXCHANGE);

        }
    }

    @Override
    public void onRightBtnClick(View view) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                // grantResults is empty when the request was interrupted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Started without a zxingConfig extra, unlike the launch in onScanQRcodeClick.
                    Intent intent = new Intent(this, CaptureActivity.class);
                    startActivityForResult(intent, CODE_COUPON_EXCHANGE);
                } else {
                    ToastUtil.s(ResourceUtils.getString(R.string.open_camera));
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case CODE_COUPON_EXCHANGE:
                // Null data, or data without a codedContent extra, shows nothing.
                if (data != null && data.hasExtra("codedContent")) {
                    String result = data.getStringExtra("codedContent");
                    ToastUtil.s("扫描结果==" + result);
                }

                break;
        }
    }
}
