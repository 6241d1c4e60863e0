/*
 * Turns broadcasts from the device library into the next step of a camera's connection sequence. A
 * status answer leads to login or to the offline state. A login answer leads to push registration
 * and a device-info request, or to the wrong-password state. Device info leads to the stored
 * channel count and the connected state.
 */
package com.bradelin.hdwificambrazil.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.bradelin.hdwificambrazil.util.LogUtil;

public class MyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception, such as a missing DID reaching the cache's did.equals lookups, is only
        // logged.
        try {
            String strDid = intent.getStringExtra("DID");
            if ("com.welteren.gcd10000.GET_DEVICES_STATE".equals(intent.getAction())) {
                // A missing status defaults to 0 and is handled as offline, which can trigger the
                // model's retry.
                int status = intent.getIntExtra("status", 0);
                LogUtil.d("检查设备状态结果："+strDid+"---"+(status ==1?"在线":"离线"));
                if (status ==1){
                    DeviceCache.Instance().toLogin(strDid);
                }else {
                    DeviceCache.Instance().refreshState(strDid,-1);
                }
            }else if ("com.welteren.gcd10000.RET_AUTH".equals(intent.getAction())) {
                String retValue = intent.getStringExtra("result");
                LogUtil.d("登录结果："+strDid+(("ok".equals(retValue))?"在线":"离线"));
                if ("ok".equals(retValue)){
                    DeviceCache.Instance().checkRegisterNotice(strDid);
                    DevicesManage.getInstance().getDeviceInfo(strDid);
                }else {
                    DeviceCache.Instance().refreshState(strDid,-2);
                }
            }else if ("com.welteren.gcd10000.RET_DEVICEINFO".equals(intent.getAction())) {
                LogUtil.d("getDeviceInfo结果："+strDid+"通道数channel = "+intent.getStringExtra("channel"));
                DeviceCache.Instance().refreshChannelNum(strDid,intent.getStringExtra("channel"));
                // The channel count is stored before the state change, so listeners notified of
                // the update already see it.
                DeviceCache.Instance().refreshState(strDid,2);
            }
        } catch (Exception e) {
            LogUtil.e("解析广播异常："+e.getMessage());
        }

    }

}
