/*
 * Receives Firebase Cloud Messaging messages, logs each one, and passes any non-empty data payload
 * to PushManager.parseFCMPush; messages without data are only logged.
 */
package com.bradelin.hdwificambrazil;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bradelin.hdwificambrazil.util.GsonUtil;
import com.velleno.pushcore.PushManager;

public class HdwificambrazilFcmService extends com.google.firebase.messaging.FirebaseMessagingService {
    private static final String TAG = "hdwificambrazilFcmService";
    private static final int PARSE_ERROR = 101;
    private static final String CHANNEL_ID_FCM_NORMAL = "com.velleno.fcm";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "谷歌推送消息: " + GsonUtil.objToString(remoteMessage));
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Message data payload: " + remoteMessage.getData());
            // The payload goes over as the map's toString text, {key=value, ...}, not as JSON.
            PushManager.parseFCMPush(remoteMessage.getData().toString());
        }
    }
}
