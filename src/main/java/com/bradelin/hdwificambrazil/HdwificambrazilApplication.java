/*
 * Acts as the app-wide Application object. It holds the single instance, sets up utilities, the
 * device SDK, push and the device cache in the main process, tracks open activities as a stack,
 * keeps the signed-in user, and runs ISource jobs on a small shared thread pool. onCreate must run
 * before Instance() is used, because the instance is only set there. Push results come back
 * through mHandler into DeviceCache, and dispatch hands each job to the executor and returns its
 * Future.
 */
package com.bradelin.hdwificambrazil;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.welteren.core.Mp4V2Converter;
import com.welteren.gcd10000.core.SettingListener;
import com.welteren.gcd10000.core.SettingListenerByProcotol;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.DevicesOperate;
import com.google.firebase.FirebaseApp;
import com.p2p.protocol.Protocol_APIs;
import com.bradelin.hdwificambrazil.http.ISource;
import com.bradelin.hdwificambrazil.http.SourceProcessThread;
import com.bradelin.hdwificambrazil.model.DeviceCache;
import com.bradelin.hdwificambrazil.user.model.UserModel;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.util.OsUtils;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.util.SPUtil;
import com.bradelin.hdwificambrazil.util.ToastUtil;
import com.velleno.pushcore.PushManager;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HdwificambrazilApplication extends MultiDexApplication {

    // Sets the amount of time an idle thread will wait for a task before terminating
    private static final int KEEP_ALIVE_TIME = 60;
    // Sets the Time Unit to seconds
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    // Sets the current number of threads in the pool
    private static final int NUMBER_OF_CORES = 0;
    // 最大活跃线程数
    private static int MAX_POOL_SIZE = 5;

    /**
     * With a core size of 0, ThreadPoolExecutor starts one worker for queued tasks and adds
     * threads up to MAX_POOL_SIZE only once these 30 slots are full. When all 5 threads are busy
     * and the queue is full, submit throws RejectedExecutionException.
     */
    private static final ArrayBlockingQueue<Runnable> sWorkQueue = new ArrayBlockingQueue<>(30);
    // A managed pool of background threads
    private static final ThreadPoolExecutor mThreadPool = new ThreadPoolExecutor(
            NUMBER_OF_CORES,
            MAX_POOL_SIZE,
            KEEP_ALIVE_TIME,
            KEEP_ALIVE_TIME_UNIT,
            sWorkQueue);


    private static HdwificambrazilApplication instance;

    private List<Activity> activityList = new LinkedList<>();
    private UserModel userModel = null;

    /**
     * If called before onCreate has stored the instance, this ends the whole process instead of
     * returning null, so callers never get a null result.
     */
    public static HdwificambrazilApplication Instance() {

        if (instance == null) {
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
        return instance;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ToastUtil.init(this);

        long onCreateStartTime = System.currentTimeMillis();

        // Only the process whose name equals the package name runs SPUtil, resource, SDK, push and
        // device-cache setup; any other process of the app gets just the instance and ToastUtil.
        String processName = OsUtils.getProcessName(this, Process.myPid());
        LogUtil.d("进程名称" + processName);
        if (processName != null && processName.equals("com.bradelin.hdwificambrazil")) {
            SPUtil.init(this);
            ToastUtil.init(this);
            ResourceUtils.init(this);
            initSDK();
            initPush();
            DeviceCache.Instance().init();
        }
        long onCreateEndTime = System.currentTimeMillis();
        LogUtil.d("hdwificambrazilApplication onCreate耗时" + (onCreateEndTime - onCreateStartTime) + "毫秒");

    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex.install runs here, before onCreate, so the rest of startup can load classes
        // from secondary dex files.
        MultiDex.install(this);
    }

    private void initSDK() {


        DevicesManage.getInstance().initMaxMemory(this);

        DevicesManage.getInstance().initAll();
        DevicesOperate.getInstance().setCallBack(SettingListener.getInstance(this));
        Mp4V2Converter.initialize();
        Protocol_APIs.videoNetClientStart();
        DevicesManage.getInstance().setCallBackByProtocol(SettingListenerByProcotol.getInstance(this));
    }


    public void setUserModel(UserModel userModel){
        this.userModel = userModel;
    }

    public UserModel getUserModel(){
        return this.userModel;
    }

    /**
     * Handler() binds to the looper of the thread that creates it, which for Application fields is
     * the main thread. Code 1002 carries the subscribed device id under "sub_did" and marks that
     * device registered in DeviceCache, while 1001, 1003 and 1004 are only logged.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    Log.i("demo", "init success");
                    break;
                case 1004:
                    Log.i("demo", "init fail");
                    break;
                case 1002:
                    Log.i("demo", "sub success");

                    Bundle data = msg.getData();
                    String sub_did = data.getString("sub_did");
                    Log.i("demo", "sub_did1:" + sub_did);
                    DeviceCache.Instance().setRegisterState(sub_did, true);
                    break;
                case 1001:
                    Log.i("demo", "sub fail");
                    break;
            }
        }

    };

    private void initPush() {
        // Firebase is initialized before PushManager, and PushManager is given mHandler so its
        // init and subscription results come back as the messages handled above.
        FirebaseApp.initializeApp(this);
        PushManager.getInstance().init(this, mHandler);
        PushManager.getInstance().setNotiImgRes(R.mipmap.ic_launcher);
        PushManager.getInstance().setNotiTitleRes(R.string.app_name);
        PushManager.getInstance().setNotiContentRes(R.string.app_name);
        PushManager.getInstance().setReceiveService("com.bradelin.hdwificambrazil.HdwificambrazilService",
                "com.bradelin.hdwificambrazil.hdwificambrazilService_START_SERVICE");
    }


    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * activityList works as a stack: addActivity appends, so the last element is the most recently
     * added activity, and an empty list yields null.
     */
    public Activity getCurrentActivity() {
        if (activityList == null || activityList.size() == 0) {
            return null;
        }
        Activity activity = activityList.get(activityList.size() - 1);
        return activity;
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }


    /**
     * Skips null entries and activities already finishing, finishes the rest, then empties the
     * list, so skipped entries are dropped as well.
     */
    public void closeAllActivity() {
        for (Activity activity : activityList) {
            if (activity == null) {
                continue;
            }

            if (activity.isFinishing()) {

                continue;
            }
            LogUtil.i("activity info:" + activity.getComponentName().getClassName()
                    + "_" + activity.getClass().getSimpleName());
            activity.finish();

        }

        activityList.removeAll(activityList);
    }


    public boolean isLogin() {

        // Signed in means a user model is set and its user id is non-empty.
        if (userModel != null && !TextUtils.isEmpty(userModel.getUserId())){
            return true;
        }

        return false;
    }

    /**
     * Wraps the source in a SourceProcessThread and submits it. If submission throws, for example
     * when the pool and queue are saturated, the exception is printed and null is returned, so
     * callers must check for null.
     */
    public Future<Object> dispatch(ISource iSource) {
        final SourceProcessThread sourceProcessThread = new SourceProcessThread(iSource);
        Future<Object> future=null;
        try {
            future = mThreadPool.submit(sourceProcessThread);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return future;
    }
}
