/*
 * Dialog with update, delete, advanced-setting and cancel actions for one device, stretched to the
 * full display width when shown. The three action views forward their clicks to the listener with
 * the clicked view id. Cancel only dismisses. setDid shows or hides the advanced-setting entry
 * from the cached device state. It reads a view found in onCreate, so it must be called after the
 * first show().
 */
package com.bradelin.hdwificambrazil.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.model.DeviceCache;

public class HomeDeviceSettingDialog extends Dialog implements View.OnClickListener{

    private Context mContext;
    private HomeDeviceSettingDialogListener listener;
    /**
     * Kept so setDid can toggle its visibility; it stays null until onCreate runs.
     */
    private View advancedSettingView;

    public HomeDeviceSettingDialog(Context context, HomeDeviceSettingDialogListener listener) {
        super(context);
        mContext = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_home_device_setting);
        findViewById(R.id.update_device).setOnClickListener(this);
        findViewById(R.id.delete_device).setOnClickListener(this);
        findViewById(R.id.advanced_setting).setOnClickListener(this);
        advancedSettingView = findViewById(R.id.advanced_setting);
        findViewById(R.id.cancel_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The dialog itself is passed so the listener can dismiss it; viewId is update_device,
        // delete_device or advanced_setting, the only views wired to this handler.
        listener.dialogListener(HomeDeviceSettingDialog.this, v.getId());
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER_VERTICAL;

        WindowManager wm = getWindow().getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // The width is taken from the display, e.g. 1080 pixels on a 1080-pixel-wide screen, so
        // the dialog spans the screen while the height follows its content.
        params.width = metrics.widthPixels;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    public void setDid(String did){
        // Only state 2 shows advanced settings and every other state hides them; the cached item
        // is used without a null check, and advancedSettingView must already be set by onCreate.
        if(DeviceCache.Instance().getDeviceItem(did).getState() != 2){
            advancedSettingView.setVisibility(View.GONE);
        }else{
            advancedSettingView.setVisibility(View.VISIBLE);
        }
    }

    public interface HomeDeviceSettingDialogListener{
        void dialogListener(HomeDeviceSettingDialog dialog, int viewId);
    }
}
