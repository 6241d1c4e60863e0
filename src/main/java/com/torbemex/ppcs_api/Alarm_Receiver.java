package com.torbemex.ppcs_api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the repeating "timer" alarm that ZWDPSService sets while it waits in DPS_RecvNotify,
 * and starts ZWDPSService again through its action when it is no longer running.
 */
public class Alarm_Receiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ZWDeamonService.isServiceRunning(context, ZWDeamonService.pushServiceName)) {
			Intent service = new Intent("com.torbemex.ppcs_api.ZWDPSService.START_SERVICE");
			// Limits the action to this app, since Android 5.0 and later refuse implicit service
			// intents.
			service.setPackage(context.getPackageName());
			// Current time in milliseconds as text, so each start request carries its own value.
			service.putExtra("startId", System.currentTimeMillis() + "");
			context.startService(service);
		}
	}
}
