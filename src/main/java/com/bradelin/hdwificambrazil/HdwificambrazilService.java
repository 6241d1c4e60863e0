/*
 * Runs as a sticky background service that listens for the push-success broadcast while alive:
 * onCreate registers the receiver and onDestroy unregisters it. For each broadcast with a payload,
 * the payload is Base64-decoded and parsed for a device id. If that device is in DeviceCache, a
 * NoticeModel row is saved, sticky event 10003 is posted, and a notification titled with the
 * "content" extra is shown; other devices get neither record nor notification.
 */
package com.bradelin.hdwificambrazil;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.greendao.gen.NoticeModel;
import com.bradelin.hdwificambrazil.base.BaseEvent;
import com.bradelin.hdwificambrazil.greendao.GreenDaoUtilsWrapper;
import com.bradelin.hdwificambrazil.model.DeviceCache;
import com.bradelin.hdwificambrazil.add.Base64Util;
import com.bradelin.hdwificambrazil.util.LogUtil;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HdwificambrazilService extends Service {


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("recev_", "推送广播消息");
            String action = intent.getAction();
            // The filter from regFilter admits only this action, so getAction is not null here.
            switch (action) {
                case "com.torbemex.ppcs_api.PUSH_SUCCESS": {
                    Log.e("recev_", "DPS_CONSTANTS.PUSH_SUCCESS");
                    String did = intent.getStringExtra("content");
                    intent.getStringExtra("payload");
                    String url = intent.getStringExtra("payload");
                    Log.e("recev_", "推送广播消息");
                    // A missing "payload" extra ends handling here, before
                    // resloveContent runs.
                    if (url == null) {
                        break;
                    }
                    // This log decodes the raw payload bytes directly; resloveContent decodes the
                    // payload again through Base64Util.decodeData for parsing.
                    LogUtil.d("推送图片地址：" + new String(Base64Util.decode(url.getBytes())));
                    if (resloveContent(url)) {
                        showNotification(did);
                    } else {
                        LogUtil.d("推送信息设备不在列表中，不显示通知");
                    }
                }
                break;
            }
        }
    };

    @Override
    public void onCreate() {
        Log.e("recev_", "启动 hdwificambrazilService");
        regFilter();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("recev_", "推送广播SS");
        // START_STICKY asks the system to recreate the service after it is killed, which registers
        // the receiver again in onCreate; the intent, which may be null on restart, is not read.
        return Service.START_STICKY;
    }

    public void regFilter() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.torbemex.ppcs_api.PUSH_SUCCESS");
        // RECEIVER_NOT_EXPORTED exists from Android 13 and limits delivery to broadcasts from the
        // app itself; older versions use the two-argument registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (receiver != null)
            unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void showNotification(String message) {
        // Casting the millisecond clock to int keeps its low 32 bits, so alerts shown at different
        // milliseconds get different ids and stack instead of replacing each other.
        int notificationID = (int) System.currentTimeMillis();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The alarm string serves as both channel id and name, and creating a channel whose id
            // already exists adds no second channel, so repeating this per notification keeps a
            // single channel.
            NotificationChannel channel = new NotificationChannel(getResources().getString(R.string.record_mode_alarm),
                    getResources().getString(R.string.record_mode_alarm), NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(getApplicationContext(), getResources().getString(R.string.record_mode_alarm))
                    .setChannelId(getResources().getString(R.string.record_mode_alarm))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(message)
                    .setContentText(message);
            notification = builder.build();
        } else {
            Notification.Builder builder = new Notification.Builder(getApplicationContext())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(message)
                    .setContentText(message);
            notification = builder.build();
        }
        mNotificationManager.notify(notificationID, notification);
    }

    /**
     * Returns true only when the decoded text has more than three '#' fields and the device id in
     * field index 2 belongs to DeviceCache. Any exception is logged and yields false, for example
     * when that field is shorter than four characters and substring throws.
     */
    private boolean resloveContent(String content) {
        boolean isInstance = false;
        try {
            //需要记录的内容
            NoticeModel noticeModel1 = new NoticeModel();

            //base64解码
            String decode = Base64Util.decodeData(content);
            //根据#切分成数组
            List<String> formatList = Arrays.asList(decode.split("#"));
            if (formatList != null && formatList.size() > 3) {
                List<String> list1 = Arrays.asList(formatList.get(2).split(","));
                //防错
                if (list1 != null && list1.size() > 0) {
                    // The id is the first comma-separated item of field index 2 with its first
                    // four characters dropped: for a field "abcdDEV01,x" the id is "DEV01".
                    String deviceid = list1.get(0).substring(4);
                    isInstance = DeviceCache.Instance().isInList(deviceid);
                    if (isInstance) {
                        noticeModel1.setCtime("" + System.currentTimeMillis());
                        noticeModel1.setState(1);
                        noticeModel1.setType(1);
                        //获取设备id
                        noticeModel1.setDeviceId(deviceid);
                        //存入数据库
                        GreenDaoUtilsWrapper.insert(noticeModel1);
                        // Posted as sticky so a subscriber that registers later still receives the
                        // latest 10003 event.
                        EventBus.getDefault().postSticky(new BaseEvent(10003));
                    }
                    LogUtil.e("解析成功！！！");
                } else {
                    LogUtil.e("解析失败，无法保存！！！");
                }
            } else {
                LogUtil.e("解析失败，无法保存！！！");
            }
        } catch (Exception e) {
            LogUtil.e("解析异常：" + e.getMessage());
        }
        return isInstance;
    }
}
