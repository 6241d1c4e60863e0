/*
 * Plays a locally stored recording, named by the "videoPath" extra, through a Monitor view.
 * initData takes the device ID from the file name, registers the monitor as the playback AV
 * listener for that ID on channel 0, and starts local playback with audio on. onDestroy
 * unregisters the listener and stops playback using the same did. A missing file shows an error
 * toast and finishes the activity.
 */
package com.bradelin.hdwificambrazil.main;

import android.view.View;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.util.ResourceUtils;

import java.io.File;

public class PrvVideoPlayActivity extends BaseActivity{
    private Monitor mMonitor;
    /**
     * If the name cannot be read, for example a name shorter than 19 characters, substring throws
     * and the catch leaves this default in place.
     */
    String did = "ABCDEF-000000-ABCDE";
    String url = "";
    @Override
    public void initView() {
        setContentView(R.layout.activity_prv_video_play);
        setLeftImageVisibility(View.VISIBLE);
        //--------设备初始化相关------------
        mMonitor = (Monitor) findViewById(R.id.localplayback_monitor);
    }
    @Override
    public void initData() {

        url = getIntent().getStringExtra("videoPath");

        try {
            File pathFile = new File(url);
            if (!pathFile.exists()){
                showToast(ResourceUtils.getString(R.string.stralm_RequMediaErr));
                finish();
                return;
            }
            //文件名前19位为设备ID
            did = pathFile.getName().substring(0,19);
        }catch (Exception e){
        }

        // Channel 0 matches the channel passed to the register and unregister calls.
        mMonitor.setDID(did);
        mMonitor.setMchannel(0);
        //注册AV监听
        DevicesManage.getInstance().regAVListenerPlayBack(did,0,mMonitor);
        //开启本地回放
        DevicesManage.getInstance().startLocalPalyBack(did,url);
        //开启回放视频时的声音
        DevicesManage.getInstance().setLocalPlayAudio(did,true);
    }
    //===============================回调=====================================
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解除AV监听
        DevicesManage.getInstance().unregAVListenerPlayBack(did,0,mMonitor);
        //停止本地回放
        DevicesManage.getInstance().stopLocalPalyBack(did);
    }
}
