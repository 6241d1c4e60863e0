/*
 * Shows a modal loading spinner with an optional per-second timeout. showDialog resets the
 * counter, shows the dialog and, if maxSeconds is positive, calls startCount. startCount re-posts
 * message 0 through the handler each second until the limit is reached. It then toasts a no-data
 * message on the current activity and closes the dialog. closeDialog and dismiss remove queued
 * ticks so the chain stops.
 */
package com.bradelin.hdwificambrazil.view.loadding;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bradelin.hdwificambrazil.HdwificambrazilApplication;
import com.bradelin.hdwificambrazil.R;

public class LoadingDialog extends Dialog {

    private boolean canShow = true;//是否可以显示
    private CircleProgress mProgressView;
    /**
     * Zero or negative disables the timeout; the value persists, so showDialog() reuses the last
     * one given.
     */
    private int maxSeconds = 40;
    private int currentSecond = 0;

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_layout_loading_dialog);
        mProgressView = (CircleProgress) findViewById(R.id.progress);
    }

    public void showDialog(int maxSeconds) {
        this.maxSeconds = maxSeconds;
        showDialog();
    }

    public void showDialog() {
        if (!canShow) return;
        if (!this.isShowing()) {
            currentSecond = 0;
            this.show();
            if(maxSeconds > 0){
                startCount();
            }

            // Runs after show() because mProgressView is assigned in onCreate, which the first
            // show() triggers.
            mProgressView.startAnim();
        }
    }

    /**
     * With maxSeconds 3, the direct call counts 1, then the ticks at 1s and 2s count 2 and 3, so
     * the timeout fires two seconds after showing.
     */
    private void startCount() {
        currentSecond++;
        if(currentSecond >= maxSeconds){
            Activity activity = HdwificambrazilApplication.Instance().getCurrentActivity();
            if (activity == null) return;
            Toast.makeText(activity,activity.getResources().getString(R.string.dev_cloud_no_data),Toast.LENGTH_SHORT).show();
            closeDialog();
        }else {
            handler.sendEmptyMessageDelayed(0,1000);
        }
    }

    public void closeDialog(){
        handler.removeMessages(0);
        if (isShowing()) {
            // Only stops the animation when showing; pending ticks are removed beforehand.
            mProgressView.stopAnim();
            this.cancel();
        }
    }

    @Override
    public void dismiss() {
        handler.removeMessages(0);
        super.dismiss();
    }

    public void setCanShow(boolean canShow) {
        this.canShow = canShow;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startCount();
        }
    };

}
