/*
 * Dialog that plays live video from one device on channel 0 in a Monitor view, under a
 * CustomRectView where the user marks regions. onCreate inflates the layout, wires the buttons and
 * starts the stream. Clear and all edit the marked regions. Confirm hands the region list to the
 * optional listener, stops the stream and dismisses. Cancelling by back key or outside touch also
 * stops the stream, so both ways out undo what startMonitor registered.
 */
package com.bradelin.hdwificambrazil.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.setting.model.RegionModel;
import com.bradelin.hdwificambrazil.view.CustomRectView;

import java.util.List;

public class PreViewDialog extends Dialog {
    /**
     * Registered as the audio/video listener for did on channel 0 while the stream is open.
     */
    private Monitor monitor;

    private CustomRectView rectView;
    private TextView tv_clear;
    private TextView tv_all;
    private TextView tv_confirm;

    private OnRectDataListener onRectDataListener;

    /**
     * Same id is used to register, open, unregister and close, so the start and stop calls always
     * address one device.
     */
    private String did;

    public PreViewDialog(@NonNull Context context, String did) {
        super(context);
        this.did = did;
    }

    public PreViewDialog(@NonNull Context context, int themeResId, String did) {
        super(context, themeResId);
        this.did = did;
    }

    protected PreViewDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener, String did) {
        super(context, cancelable, cancelListener);
        this.did = did;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_preview);

        monitor = (Monitor)findViewById(R.id.monitor);

        tv_clear = findViewById(R.id.tv_clear);
        tv_all = findViewById(R.id.tv_all);
        tv_confirm = findViewById(R.id.tv_confirm);

        rectView = findViewById(R.id.rect);
        initListener();
        startMonitor();
    }

    private void initListener(){
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rectView.clearList();
            }
        });

        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rectView.selectAll();
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without it, confirm still stops streaming and closes.
                if(onRectDataListener != null){
                    onRectDataListener.OnDataResult(rectView.getList());
                }
                stopMonitor();
                dismiss();
            }
        });

        // Streaming stops here on cancel (back key or outside touch); confirm stops it itself
        // before calling dismiss(), which does not trigger this listener.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                stopMonitor();
            }
        });
    }

    private void startMonitor(){
        // The monitor is bound to the same did and channel 0 it is registered under; the string
        // arguments to openVideoStream are passed as they stand.
        monitor.setDID(did);
        monitor.setMchannel(0);
        DevicesManage.getInstance().regAVListener(did, 0, monitor);
        DevicesManage.getInstance().openVideoStream(did, "0", "5", "yes");
    }

    private void stopMonitor(){
        // Mirrors startMonitor: unregister the same did, channel and monitor, close stream "0",
        // then reset the monitor to an empty did and channel -1 so it no longer points at the
        // device.
        DevicesManage.getInstance().unregAVListener(did, 0, monitor);
        DevicesManage.getInstance().closeVideoStream(did, "0");
        monitor.setDID("");
        monitor.setMchannel(-1);
    }

    public void setRegionData(List<RegionModel> list){
        // A null or empty list is ignored and leaves the current regions; call this only after
        // onCreate, since rectView is null before then.
        if(list != null && list.size() > 0){
            rectView.setList(list);
        }
    }

    public void setOnRectDataListener(OnRectDataListener onRectDataListener) {
        this.onRectDataListener = onRectDataListener;
    }

    /**
     * Receives the marked regions from rectView when confirm is pressed, just before the stream
     * stops.
     */
    public interface OnRectDataListener{
        void OnDataResult(List<RegionModel> list);
    }
}
