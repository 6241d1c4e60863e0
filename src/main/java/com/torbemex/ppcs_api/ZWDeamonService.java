/*
 * Keeps ZWDPSService running: a timer set up on create or start command checks every 30 s, first
 * after 1 s, whether ZWDPSService is among the running services and starts it by action within
 * this package when it is not. onDestroy cancels the timer and makes one last check-and-start.
 * Together with ZWDPSService's 60-second task that starts this service, each service starts the
 * other when it finds it stopped.
 */
package com.torbemex.ppcs_api;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ZWDeamonService extends Service {

    /**
     * Must equal the fully qualified class name, because isServiceRunning compares it with each
     * running service's class name.
     */
    public static final String pushServiceName = "com.torbemex.ppcs_api.ZWDPSService";
    private Timer mTimer;

    public ZWDeamonService() {
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.e("ZWDeamonService", "ZWDeamonService is onCreate ");
        // The null check lets both onCreate and onStartCommand run without scheduling the task
        // twice; onDestroy nulls the field.
        if (null == mTimer) {
            mTimer = new Timer();
            mTimer.schedule(new StartPushServiceTask(), 1000, 30 * 1000);
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("ZWDeamonService", "ZWDeamonService is onStartCommand    intent=" + intent);
        if (null == mTimer) {
            mTimer = new Timer();
            mTimer.schedule(new StartPushServiceTask(), 1000, 30 * 1000);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e("ZWDeamonService", "ZWDeamonService is onDestroy ");
        super.onDestroy();

        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }

        // Runs after the timer is cancelled, so the push service gets one more check even as this
        // service stops.
        startPushService();
    }

    private void startPushService() {

        if (!isServiceRunning(getApplicationContext(), pushServiceName)) {
            Intent intent = new Intent();
            intent.setAction("com.torbemex.ppcs_api.ZWDPSService.START_SERVICE");
            intent.setPackage(getPackageName());
            intent.putExtra("startId", System.currentTimeMillis() + "");
            startService(intent);
        }

    }

    /**
     * Returns true at the first running service whose class name equals serviceName, and false
     * when none matches or the list is empty; from Android 8.0 the list holds only the caller's
     * own services.
     */
    public static boolean isServiceRunning(Context context,
                                           String serviceName) {
        boolean active = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningServiceInfo> serviceInfos = activityManager
                .getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo serviceInfo : serviceInfos) {
            if (serviceInfo.service.getClassName().equals(serviceName)) {
                active = true;
                break;
            }
        }
        return active;
    }
    public static boolean isProessRunning(Context context, String proessName) {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo info : lists){
            if(info.processName.equals(proessName)){
                isRunning = true;
            }
        }
        return isRunning;
    }
    class StartPushServiceTask extends TimerTask {
        @Override
        public void run() {
            startPushService();
        }
    }

}
