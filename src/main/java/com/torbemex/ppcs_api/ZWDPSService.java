/*
 * Receives push messages from the native DPS library on a background loop and turns each one into
 * a PUSH_SUCCESS broadcast. onCreate and onStartCommand read the "sub_token" preference and, when
 * it is non-empty, start the DPS_RecvNotify thread, which runs while RUN_THREAD is set.
 * onStartCommand also puts the service in the foreground and schedules a task that restarts
 * ZWDeamonService when it is not running. A watchdog thread, running while RUN_DOG is set, polls
 * the library's last alive time and re-initialises the library through the synchronized
 * syncDeinitAndInitDPS, which the receive loop also calls after some errors. onDestroy clears both
 * flags, interrupts the receiver, cancels the timer and releases the wake lock taken in onCreate.
 */
package com.torbemex.ppcs_api;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.velleno.util.ZwLog;
import com.velleno.pushcore.PushManager;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ZWDPSService extends Service {

	/**
	 * Token passed to every DPS_RecvNotify call, read from the "sub_token" preference; the receive
	 * thread, the watchdog and both start callbacks share it and re-read it while it is empty.
	 */
	String DPS_token;
	/**
	 * Keeps the receive loop running and stops onStartCommand from starting a second receive
	 * thread; it is cleared by onDestroy or by a -12 result from the library.
	 */
	Boolean RUN_THREAD = false;
	Boolean RUN_DOG = false;

	Thread readthread;
	private SharedPreferences session;
	private PowerManager.WakeLock wakeLock = null;
	int maxAlarmCount = 0;

	boolean isInit = false;
	private Timer deamonTimer;
	private int imgIndex = 0;
	@Override
	public IBinder onBind(Intent arg0) {

		return null;
	}

	@Override
	public void onCreate() {
		// The partial wake lock is taken before any thread starts, so the CPU stays on while the
		// threads block in native calls.
		acquireWakeLock();
		session = PreferenceManager.getDefaultSharedPreferences(this);
		DPS_token = session.getString("sub_token", "");
		if (DPS_token.length() > 0) {
			RUN_THREAD = true;
			readthread = new Thread(DPS_RecvNotify);
			ZwLog.debug("ZWDPSService" , "onCreate - readthread.start");
			readthread.start();
		}
		// The watchdog is started only once per instance and stops after onDestroy clears
		// RUN_DOG.
		if (!RUN_DOG) {
			RUN_DOG = true;
			new MyWatchDogThread().start();
		}
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ZwLog.verbose("ZWDPSService" , " is onStartCommand   intent = " + intent + "   RUN_THREAD=" + RUN_THREAD);
		// The token is re-read on each start command, so a token saved after onCreate starts the
		// receive loop on the next startService call.
		DPS_token = PreferenceManager.getDefaultSharedPreferences(this).getString("sub_token", "");
		// With no token the service returns early, and none of the thread, the daemon timer or the
		// foreground notification is set up.
		if (DPS_token.length() <= 0) {
			return START_STICKY;
		}
		if (!RUN_THREAD) {
			RUN_THREAD = true;
			readthread = new Thread(DPS_RecvNotify);
			ZwLog.verbose("ZWDPSService", "readthread  is start ");
			readthread.start();
		}

		// Created once per instance; the first run is after 1 s, then it repeats every 60 s.
		if (deamonTimer == null) {
			deamonTimer = new Timer();
			deamonTimer.schedule(new StartDeamonServiceTask(), 1000, 60 * 1000);
		}
		this.getApplication().getPackageManager();
		ApplicationInfo appinfo = this.getApplication().getApplicationInfo();
		appinfo.loadIcon(getPackageManager());
		// The current time, truncated to int, serves as both the notification id and its group
		// key, so each start command uses a fresh id.
		int notifyId = (int) System.currentTimeMillis();

		Notification.Builder notification = new Notification.Builder(this);
		String notificationID = notifyId + "";
		// On Android 8.0 and later a notification needs a channel; creating a channel whose id
		// already exists does not add a second one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notification.setChannelId("test");
			notification.setGroup(notificationID);
			NotificationChannel notiChannel = new NotificationChannel("test",
					"test", NotificationManager.IMPORTANCE_LOW);
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mNotificationManager.createNotificationChannel(notiChannel);
		}
		notification.setSmallIcon(PushManager.getInstance().getNotiImgRes());
		notification.setContentTitle(getResources().getString(PushManager.getInstance().getNotiTitleRes()));
		notification.setContentText(getResources().getString(PushManager.getInstance().getNotiContentRes()));
		startForeground(notifyId, notification.build());

		return START_STICKY;
	}

	class StartDeamonServiceTask extends TimerTask {
		@Override
		public void run() {
			// Compares by class name against the running services and, if the daemon is absent,
			// starts it by action within this package, with the current time as the "startId"
			// extra.
			if (!PushManager.isServiceExisted(ZWDPSService.this, "com.torbemex.ppcs_api.ZWDeamonService")) {
				Intent intent = new Intent();
				intent.setAction("com.torbemex.ppcs_api.ZWDeamonService.START_SERVICE");
				intent.setPackage(getPackageName());
				intent.putExtra("startId", System.currentTimeMillis() + "");
				startService(intent);
			}

		}
	}
	public int DPS_Init() {
		// Returns the library's result code, which syncDeinitAndInitDPS passes on to its callers.
		return DPS_API.DPS_Initialize("203.0.113.10", 32750, "YOUR_DPS_INIT_KEY", 0);
	}

	@Override
	public void onDestroy() {
		// Clearing the flags ends both loops at their next check; the interrupt also ends a
		// Thread.sleep in the receive loop, whose outer catch then falls through to
		// DPS_DeInitialize.
		RUN_THREAD = false;
		RUN_DOG = false;
		if (readthread != null) {
			readthread.interrupt();
			readthread = null;
		}
		ZwLog.info("dps_Serviec", "onDestroy.");
		this.releaseWakeLock();
		isInit = false;

		if (deamonTimer != null) {
			deamonTimer.cancel();
		}
		super.onDestroy();
	}

	private void CancelAlarmTimer() {
		// This PendingIntent matches the one in SetAlarmTimer (same receiver class and request
		// code 0; extras are not part of the match), so the cancel removes that alarm.
		PendingIntent sender = PendingIntent.getBroadcast(
				ZWDPSService.this, 0, new Intent(ZWDPSService.this,
						Alarm_Receiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarm.cancel(sender);
	}

	/**
	 * Cancels any earlier alarm, then schedules a wakeup alarm to Alarm_Receiver, first after 60 s
	 * and then every 5 minutes, on elapsed time so that it fires while the device sleeps.
	 */
	public void SetAlarmTimer() {
		Intent inttent = new Intent(ZWDPSService.this,
				Alarm_Receiver.class);
		inttent.putExtra("msg", "timer");
		PendingIntent sender = PendingIntent.getBroadcast(ZWDPSService.this,
				0, inttent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(sender);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + 60 * 1000, 5 * 60 * 1000, sender);
	}

	private void acquireWakeLock() {
		if (null == wakeLock) {
			// 这里可以保证 CPU 至少为开启状态
			PowerManager pm = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE, this.getClass()
					.getCanonicalName());
			if (null != wakeLock) {
				ZwLog.debug("PM", "call acquireWakeLock");
				wakeLock.acquire();
			}
		}
	}

	private void releaseWakeLock() {
		// The field is nulled only after a release, which lets acquireWakeLock create a new lock
		// later.
		if (null != wakeLock && wakeLock.isHeld()) {
			ZwLog.debug("PM", "call releaseWakeLock");
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * Synchronized so that the watchdog and the receive thread never run the deinit and init pair
	 * at the same time.
	 */
	private synchronized int syncDeinitAndInitDPS() {
		DPS_API.DPS_DeInitialize();
		return DPS_Init();
	}


	public void wakeUpAndUnlock(){
		//获取电源管理器对象
		PowerManager pm=(PowerManager)getSystemService(POWER_SERVICE);
		boolean screenOn=pm.isScreenOn();
		if(!screenOn){
			//获取PowerManager.WakeLock对象,后面的参数|表示同时传入两个值,最后的是调试用的Tag
			PowerManager.WakeLock wl = pm.newWakeLock( PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
					PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
			wl.acquire(10000); //点亮屏幕
			wl.release(); //任务结束后释放
		}
	}

	private Runnable DPS_RecvNotify = new Runnable() {
		@Override
		public void run() {
			ZwLog.debug("recv", "thread.start");

			try {
				byte[] RecvBuf = new byte[1408];
				int[] RecvLen = new int[1];
				// perform the first DPS_Initialize()
				int ret1 = !isInit ? DPS_Init() : 0;
				ZwLog.debug("recv", "Thread - Init: " + ret1);

				while (RUN_THREAD) {
					// While no token is stored, preferences are checked again every 30 s without
					// calling the library.
					if (DPS_token.length() == 0) {
						SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						DPS_token = defaultSharedPreferences.getString("sub_token", "");
						if (DPS_token.length() == 0) {
							// 没有获取到token时休眠等待
							Thread.sleep(30 * 1000);
							continue;
						}
					}

					ZwLog.debug("recv", "Thread is in a while ");
					// The buffer is cleared and RecvLen reset to full capacity on every pass,
					// because the library writes the received length into RecvLen[0] and recvStr
					// is cut at that length.
					Arrays.fill(RecvBuf, (byte) 0);
					// Passes RecvBuf's full length as the capacity the library may fill.
					RecvLen[0] = RecvBuf.length;

					//TODO 注意，这里进行了监听调用,会产生阻塞现象
					SetAlarmTimer();
					// The alarm is set just before this blocking call and cancelled after it
					// returns, so it repeats only while the thread waits here.
					int ret = DPS_API.DPS_RecvNotify(DPS_token, RecvBuf,
							RecvLen, 86400000);

					CancelAlarmTimer();
					ZwLog.info("dev_", "DPS_RecvNotify ret:" + ret);
					// A -12 result ends the loop; -1, -8 and -7 re-initialise the library and wake
					// the screen when re-init returns -1. Every negative code, -12 included, waits
					// 10 s before the next pass.
					if (ret < 0) {
						if (ret == -12) {
							RUN_THREAD = false;
						} else if (ret == -1 || ret == -8 || ret == -7) {
							if(syncDeinitAndInitDPS() == -1){
								wakeUpAndUnlock();
							}
							msgHandler.sendEmptyMessage(RECV_ERROR);
						} else {
							msgHandler.sendEmptyMessage(RECV_ERROR);
						}
						Thread.sleep(10 * 1000);
						continue;
					}

					String PushServiceClassName = PushManager.getInstance().serviceClassName;
					String PushServiceIntentString = PushManager.getInstance().serviceIntentString;

					// Only when PushManager supplies both a class name and an action is the app's
					// push service started by that action, and only if it is not running.
					if((PushServiceClassName.length() > 0) &&
						(PushServiceIntentString.length() > 0)){
						boolean eRet = PushManager.isServiceExisted(ZWDPSService.this, PushServiceClassName);
						if(!eRet){
							Intent intent = new Intent();
							intent.setAction(PushServiceIntentString);
							intent.setPackage(getPackageName());
							startService(intent);
						}
						ZwLog.info("push_", "restart_ killed service" + eRet);
					}

					// The bytes are decoded with the platform default charset, up to RecvLen[0].
					String recvStr = new String(Arrays.copyOf(RecvBuf, RecvLen[0]));
					ZwLog.verbose("dev_", "recvStr:" + recvStr);

					String conetnt = "", payload = "";
					String imgUrl = "";
					try {
						JSONObject json = null;
						JSONObject custom_content = null;

						// A quoted custom_content value takes the lenient path built on optString.
						// The other path uses getString, so a missing field throws, a PARSE_ERROR
						// message is sent and no broadcast goes out.
						if(recvStr.contains("\"custom_content\":\"")){
							json = new JSONObject(recvStr);
							conetnt = json.optString("content");

							// 判断服务器端返回消息格式来源
							int msgFrom = 0;
							try {
								custom_content = json.getJSONObject("custom_content");
							} catch (Exception ex) {

							}

							if(custom_content != null) {
								try {
									payload = custom_content.optString("payload");
								} catch (Exception ex) {
									msgFrom = 1;
									payload = json.optString("custom_content");
								}
							}
							else{
								msgFrom = 1;
								payload = json.optString("custom_content");
							}

							JSONObject json_sps = null;

							// msgFrom 1 means custom_content was not a JSON object: the payload is
							// then its raw string and SPS is read from the top level; otherwise
							// both come from inside the custom_content object.
							if(msgFrom == 1){
								try {
									json_sps = json.getJSONObject("SPS");
								} catch (Exception ex) {

								}
							}
							else{
								try {
									json_sps = custom_content.getJSONObject("SPS");
								} catch (Exception ex) {

								}
							}

							if (json_sps != null) {
								String dlInfo = json_sps.optString("DLInfo");
								String fileName = json_sps.optString("FileName");
								json_sps.optInt("FileSize");

								String[] values = dlInfo.split("P");

								// 有数据返回
								if ((fileName != null && fileName.length() > 0)
										&& (values != null && values.length > 1)) {
									// 格式:"http://203.0.113.20/photo/S20170902133059.jpg"
									imgUrl = String.format("http://" + values[1] + "/" + fileName);
								}
							}
						}
						else {
							json = new JSONObject(recvStr);
							conetnt = json.getString("content");

							JSONObject c_content = new JSONObject(json.getString("custom_content"));
							payload = c_content.getString("payload");
						}

						// The broadcast always carries all three extras; payload and imgUrl may be
						// empty strings.
						Intent intent = new Intent();
						intent.setAction(DPS_CONSTANTS.PUSH_SUCCESS);
						intent.putExtra("content", conetnt);
						intent.putExtra("payload", payload);
						intent.putExtra("imgUrl", imgUrl);
						sendBroadcast(intent);
					} catch (Exception e) {
						msgHandler.sendEmptyMessage(PARSE_ERROR);
					}
				}
				RUN_THREAD = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after the loop ends or after any exception from it, including the interrupt
			// from onDestroy.
			DPS_API.DPS_DeInitialize();
		}
	};

	private static final int PARSE_ERROR = 101;
	private static final int RECV_ERROR = 102;

	private Handler msgHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				default:
					return;
			}
		}
	};

	/**
	 * Every 30 s, once a token exists, reads the library's last alive value and re-initialises the
	 * library when it exceeds 40.
	 */
	private class MyWatchDogThread extends Thread {

		@Override
		public void run() {
			int[] DPS_TIME = new int[1];
			while (RUN_DOG) {

				// session is assigned in onCreate before this thread starts, so it is set here;
				// without a token the thread re-checks every 20 s.
				if (DPS_token.length() == 0) {
					DPS_token = session.getString("sub_token", "");
					if (DPS_token.length() == 0) {
						try {
							Thread.sleep(1000 * 20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
				}

				// Reset before each query so that a call which writes nothing reads as 0 and does
				// not trigger a re-init.
				DPS_TIME[0] = 0;
				DPS_API.DPS_GetLastAliveTime(DPS_TIME);
				ZwLog.info("dev_", "dog:" + DPS_TIME[0]);
				if (DPS_TIME[0] > (32 + 8)) {
					syncDeinitAndInitDPS();
				}

				try {
					Thread.sleep(1000 * 30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
