/*
 * Sets up push delivery and routes subscription requests to one of two subscriber singletons. init
 * chooses a token, stores it in default shared preferences under TOKEN_SAVE_NAME, and reports
 * INIT_SUCCESS or INIT_FAIL through the caller's Handler. subOrUnSub later reads that stored
 * token, and its length selects the agent label given to both subscribers: more than 60 characters
 * means "FCM", and 1 to 60 means "DPS". init must have stored a token before subOrUnSub does
 * anything. parseFCMPush and checkDidValid are stateless helpers for incoming push text and device
 * ids.
 */
package com.velleno.pushcore;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.velleno.util.LogUtil;
import com.velleno.util.device.DeviceEntry;
import com.velleno.util.codec.DeviceIdCodec;
import com.velleno.util.device.DeviceParser;

import java.util.List;

import org.json.JSONObject;

public class PushManager {

    private static boolean isGoogleSupport = false;

    /**
     * The FCM success listener fills this asynchronously and init's delayed check reads it; it
     * stays empty if the request fails or takes longer than that delay.
     */
    private String fcm_token = "";

    private Handler targetHandler;

    private static PushManager instance;

    public String serviceClassName = "";

    public String serviceIntentString = "";

    /**
     * Notification resource ids, which stay 0 until the matching setter is called.
     */
    private int notiImgRes = 0;
    private int notiTitleRes = 0;
    private int notiContentRes = 0;

    private PushManager() {

    }

    /**
     * Creates the shared instance lazily under a class lock, checking again inside the lock so two
     * threads cannot both create one.
     */
    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null)
                    instance = new PushManager();
            }
        }
        return instance;
    }

    /**
     * 初始化，获得token，开启DPS服务
     *
     * @param context       activity 传context
     * @param targetHandler 用与发送消息的handler，handler所在线程，就是回调所在的线程
     */
    public void init(final Context context, Handler targetHandler) {
        final PushManager instance1 = getInstance();

        instance1.targetHandler = targetHandler;

        // The message is obtained once and sent exactly once on every path below, so the caller
        // gets a single INIT_SUCCESS or INIT_FAIL on the handler's thread.
        final Message msg = targetHandler.obtainMessage();

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        String token = preferences.getString(PushConstants.TOKEN_SAVE_NAME, "");
        // A stored token skips setup: more than 60 characters is taken as an FCM token and needs
        // no service, while 1 to 60 characters is a DPS token and restarts the DPS service.
        if (token.length() > 60) {
            msg.what = PushConstants.INIT_SUCCESS;
            msg.sendToTarget();
        } else {
            if (token.length() > 0) {
                msg.what = PushConstants.INIT_SUCCESS;
                msg.sendToTarget();
                startDPSService(context);
            } else {
                // When Google Play services are available, FCM is tried first; its token arrives
                // asynchronously, so the result is checked on the handler after 5000 ms.
                if (checkGoogleServiceEnable(context)) {
                    initFCMToken();
                    // 等待FCM token获取结果，未获取到则改用DPS
                    targetHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If FCM has delivered no token by now, this falls back to a DPS
                            // token, and only a DPS token starts the DPS service.
                            if (fcm_token != null && fcm_token.length() != 0) {
                                preferences.edit().putString(PushConstants.TOKEN_SAVE_NAME, fcm_token).apply();
                                msg.what = PushConstants.INIT_SUCCESS;
                                msg.sendToTarget();
                            } else {
                                String dpsT = initDPSToken();
                                if (dpsT != null && dpsT.length() > 0) {
                                    preferences.edit().putString(PushConstants.TOKEN_SAVE_NAME, dpsT).apply();
                                    msg.what = PushConstants.INIT_SUCCESS;
                                    startDPSService(context);
                                } else {
                                    msg.what = PushConstants.INIT_FAIL;
                                }
                                msg.sendToTarget();
                            }
                        }
                    }, 5000);
                } else {
                    // Without Google Play services, DPS is the only option and is handled at once.
                    String dpsT = initDPSToken();
                    if (dpsT != null && dpsT.length() > 0) {
                        msg.what = PushConstants.INIT_SUCCESS;
                        preferences.edit().putString(PushConstants.TOKEN_SAVE_NAME, dpsT).apply();
                        startDPSService(context);
                    } else {
                        msg.what = PushConstants.INIT_FAIL;
                    }
                    msg.sendToTarget();
                }
            }
        }
    }

    public void setReceiveService(String serviceClassName, String serviceIntentString) {
        this.serviceClassName = serviceClassName;
        this.serviceIntentString = serviceIntentString;
    }

    /**
     * 订阅或取消
     *
     * @param sub     true 开启  false 取消
     * @param context 当前activity的context
     */
    public void subOrUnSub(Context context, Handler handler, String UUID, String deviceID, boolean sub, String data) {
        // The stored token picks the agent. If there is none, the request is logged and dropped,
        // and nothing is sent to the handler.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String token = preferences.getString(PushConstants.TOKEN_SAVE_NAME, "");
        if (token.length() > 60) {
            fcmPrepare(UUID,token);
        } else {
            if (token.length() > 0) {
                dpsPrepare(context, UUID, token);
            } else {
                LogUtil.error("push_","token is null --- not init");
                return;
            }
        }

        // The part of deviceID before the first '-' picks the subscriber. For example,
        // "AIB-000001" gives "AIB", which contains "AI", so FcmSubscriber gets the request
        // together with data. Anything else goes to DpsSubscriber without data, and an id with no
        // '-' is tested as a whole.
        String[] split = deviceID.split("-");
        String type = split[0];

        if (type != null && type.contains("AI")) {
            FcmSubscriber.getInstance().updateSubscription(handler, deviceID, sub, data);
        } else {
            DpsSubscriber.getInstance().updateSubscription(handler, deviceID, sub);
        }

    }


    private boolean checkGoogleServiceEnable(Context context) {
        int googlePlayEnabled = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // Only ConnectionResult.SUCCESS counts, so states such as an update being required return
        // false.
        if (googlePlayEnabled == ConnectionResult.SUCCESS) {
            return true;
        }
        return false;
    }

    private void initFCMToken() {
        // Returns at once. On success the token lands in fcm_token; a failure leaves fcm_token
        // empty for init's fallback.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        storeFcmToken(instanceIdResult);
                    }

                    void storeFcmToken(InstanceIdResult instanceIdResult) {
                        fcm_token = instanceIdResult.getToken();
                        isGoogleSupport = true;
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                //获取失败
            }
        });
    }

    private String initDPSToken() {
        // Returns the subscriber's token when it is non-empty, otherwise an empty string, which
        // init treats as failure.
        String localDpsKey = DpsSubscriber.acquireToken();
        if (localDpsKey.length() > 0) {
            return localDpsKey;
        }
        return "";
    }

    private void dpsPrepare(Context context, String UUID, String token) {
        // Both subscribers get the same UUID and token with the label "DPS"; fcmPrepare differs
        // only in setting the label "FCM".
        DpsSubscriber.getInstance().productName = UUID;
        DpsSubscriber.getInstance().token = token;
        DpsSubscriber.getInstance().agentType = "DPS";

        FcmSubscriber.getInstance().appName = UUID;
        FcmSubscriber.getInstance().subToken = token;
        FcmSubscriber.getInstance().pushAgent = "DPS";

    }

    private void fcmPrepare(String UUID, String token) {
        DpsSubscriber.getInstance().productName = UUID;
        DpsSubscriber.getInstance().token = token;
        DpsSubscriber.getInstance().agentType = "FCM";

        FcmSubscriber.getInstance().appName = UUID;
        FcmSubscriber.getInstance().subToken = token;
        FcmSubscriber.getInstance().pushAgent = "FCM";
    }

    /**
     * 启动服务
     *
     * @param context
     */
    private void startDPSService(Context context) {
        // Limiting the action to this app's own package means only its own service can match;
        // startId holds the current time in milliseconds as text.
        Intent intent = new Intent();
        intent.setAction("com.torbemex.ppcs_api.ZWDPSService.START_SERVICE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("startId", System.currentTimeMillis() + "");

        // From Android 8.0 a background start must use startForegroundService, and the started
        // service is then expected to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * 检测Service是否运行
     *
     * @param context   Context
     * @param className Service的全路径名
     * @return true 运行中
     */
    public static boolean isServiceExisted(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list; on Android 8.0 and later the platform returns
        // only the caller's own services.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);

        if (serviceList == null || serviceList.size() == 0) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            // The full class name must match exactly, so className has to include the package.
            if (serviceList.get(i).service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    public int getNotiImgRes() {
        return notiImgRes;
    }

    public void setNotiImgRes(int res) {
        this.notiImgRes = res;
    }

    public int getNotiTitleRes() {
        return notiTitleRes;
    }

    public void setNotiTitleRes(int res) {
        this.notiTitleRes = res;
    }

    public int getNotiContentRes() {
        return notiContentRes;
    }

    public void setNotiContentRes(int res) {
        this.notiContentRes = res;
    }

    public static String[] parseFCMPush(String data) {

        // Splits push text into {body, payload, download URL}; null, empty or unparsable input
        // gives three empty strings.
        if (data != null && data.length() > 0) {
            try{
                // For {payload={"a":{"b":1}}, body=hi}, the payload is {"a":{"b":1}}, where the 8
                // skips "payload=". The body is hi, taken from after "body=" up to the last '}' in
                // the whole string.
                int payload_start_index = data.indexOf("payload=");
                int payload_end_index = findPayloadEnd(data, payload_start_index + 8);
                String body_str = data.substring(data.indexOf("body=")+5, data.lastIndexOf("}"));
                String payload_str = data.substring(payload_start_index+8, payload_end_index);
                String sps_url = "";

                // When the payload wraps a Sub_payload, that inner string replaces it, and an
                // optional SPS object supplies a download location.
                boolean has_sps = payload_str.contains("Sub_payload");
                if (has_sps){
                    JSONObject jsonObject = new JSONObject(payload_str);
                    String sub_payload = jsonObject.optString("Sub_payload");

                    payload_str = sub_payload;

                    JSONObject jsonObj = null;
                    try{
                        jsonObj = jsonObject.getJSONObject("SPS");
                    }catch (Exception e){
                        jsonObj = null;
                    }
                    if(jsonObj != null){
                        String dl_info = jsonObj.optString("DLInfo");
                        String file_name = jsonObj.optString("FileName");
                        int file_size = jsonObj.optInt("FileSize");
                        String[] dl_array = dl_info.split("P");
                        if(file_name != null && file_name.length()>0 && dl_array != null && dl_array.length>1){
                            sps_url = String.format("http://"+dl_array[1]+"/"+file_name);
                        }
                    }
                }

                String[] out = new String[3];
                out[0] = body_str;
                out[1] = payload_str;
                out[2] = sps_url;
                return out;
            }catch (Exception e) {
                Log.e("fcm", "Error json parser:" + e.toString());
                String[] out = new String[3];
                out[0] = "";
                out[1] = "";
                out[2] = "";
                return out;
            }

        }

        String[] out = new String[3];
        out[0] = "";
        out[1] = "";
        out[2] = "";
        return out;
    }
    private static int findPayloadEnd(String data, int start) {
        // For a JSON object, braces are counted from the opening '{' until the depth returns to
        // zero, and the index just past that brace is returned; {"a":{"b":1}} ends after its
        // second '}'.
        if (start >= 0 && start < data.length() && data.charAt(start) == '{') {
            int depth = 0;
            for (int i = start; i < data.length(); i++) {
                char c = data.charAt(i);
                if (c == '{') {
                    depth++;
                } else if (c == '}' && --depth == 0) {
                    return i + 1;
                }
            }
        }
        // Otherwise, or when the braces never balance, the payload runs to the next comma. If
        // there is no comma this returns -1, which makes the caller's substring fail and yields
        // the empty result.
        return data.indexOf(",", start);
    }

    public boolean checkDidValid(String did){
        // The id is decoded and the last parsed entry with type "1" is kept. The id is valid only
        // if that entry exists, its address contains '#' and its key is non-empty.
        String s = DeviceIdCodec.decode(did);
        List<DeviceEntry> parse = DeviceParser.parse(s);
        DeviceEntry withTypeIsNumber = null;
        for (int i = 0;i < parse.size();i++){
            if ("1".equals(parse.get(i).type)){
                withTypeIsNumber = parse.get(i);
            }
        }
        if (withTypeIsNumber == null){
            return false;
        }
        if (withTypeIsNumber.address == null || !withTypeIsNumber.address.contains("#")){
            return false;
        }
        if (withTypeIsNumber.key == null || withTypeIsNumber.key.length() <= 0){
            return false;
        }
        return true;
    }

    public String getVersion(){
        return "1.0.0_190917";
    }

    public boolean isSupportSub(String did){
        // Accepts every id without examining did.
        return true;
    }
}
