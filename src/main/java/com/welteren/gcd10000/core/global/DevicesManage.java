/*
 * Acts as the single entry point through which the app controls networked cameras over a P2P link.
 * initAll starts the P2P library, a thread pool, sixteen video decoders and the device and
 * cloud-playback singletons, and deinitAll releases the library, the decoders, P2PNewDev and
 * ObsPlaybackManager. Most request methods branch on the DID: IDs starting with "p6s---" go to
 * P2PNewDevProtocol, while the rest are packed into small JSON objects and sent through
 * P2PNewDev.sendCommand with a numeric command code. Replies return through receiveCommand, which
 * strips a 16-byte header, and receiveCmd then dispatches on the same command code to the static
 * ISettingListener. The listeners, the per-day record callback and the 902 tag sit in static
 * fields, so the latest setter replaces the earlier one, and replies are dropped while no listener
 * is set. Cloud ("obs") playback calls are forwarded unchanged to ObsPlaybackManager.
 */
package com.welteren.gcd10000.core.global;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.welteren.core.FfmpegIF;
import com.welteren.core.utils.PublicFunction;
import com.welteren.core.utils.PwdPolicyUtils;
import com.welteren.gcd10000.core.DevRetCallback;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.IFileDownloadListener;
import com.welteren.gcd10000.core.P2PInterface.ISettingListener;
import com.welteren.gcd10000.core.P2PInterface.ISettingListenerByProtocol;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.util.TripleDesCipher;
import com.welteren.gcd10000.core.util.Logger;
import com.welteren.gcd10000.core.util.CoreHelper;
import com.welteren.gcd10000.core.device.P2PNewDev;
import com.welteren.gcd10000.core.device.P2PNewDevProtocol;
import com.welteren.gcd10000.core.device.ObsPlaybackManager;
import com.p2p.h265_api.HWH265_APIs;
import com.p2p.pppp_api.PPCS_APIs;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备连接相关操作管理类
 */
public class DevicesManage {

    /**
     * Log tag for the errors this class reports through CoreHelper and Log.e.
     */
    public static final String TAG = "SDK";
    /**
     * Lazily created single instance handed out by getInstance.
     */
    private static DevicesManage manager = null;
    /**
     * Tag of the latest command-902 request sent through P2PNewDev. receiveCmd passes it back with
     * every 902 reply, so a second request sent before the first reply arrives replaces it, and
     * both replies then carry the newer tag.
     */
    private static String tag_902 = "";
    /**
     * Static receiver for parsed device replies, checkStatus results and cmd902 HTTP answers.
     * While it is null, receiveCmd ignores every reply. setCallBack overwrites it, so only one
     * listener is active at a time.
     */
    public static ISettingListener mSettingListener;
    /**
     * Listener used only by checkStatus to report the online state of "p6s---" devices. It is set
     * through setCallBackByProtocol.
     */
    public static ISettingListenerByProtocol mSettingListenerByProtocol;
    /**
     * Callback stored by getRecordInfoByDay and handed to retGetRecordinfoByDay when a command-401
     * reply arrives. Only the most recent caller's listener is kept.
     */
    public static DevRetCallback.GetRecordInfoByDayListener getRecordInfoByDayListener;
    /**
     * Set of DIDs whose status check is still running. Only the presence of a key matters and the
     * stored value is always 0. checkStatus adds a key before it queues work and removes it after
     * the result is reported.
     */
    private ConcurrentHashMap<String, Integer> m_didMapStatus = new ConcurrentHashMap<String, Integer>(16);
    /**
     * Empty trailing argument for sendCommand, used when a request carries no channel, run type,
     * pause flag or task ID.
     */
    private static final String[] DEFAULT_STRING = new String[]{};
    /**
     * Stays null until initAll runs. checkStatus and the "p6s---" branch of cmd902 submit work to
     * this pool, so calling either one before initAll throws a NullPointerException.
     */
    public ThreadPoolExecutor cachedThreadPool;
    /**
     * Initialisation string whose raw bytes initAll passes to PPCS_Initialize.
     */
    private static final String encodedKeyA = "EBGDEKBKKHJKGGJJEIGKFIEEHCMHHJNAGMEFBGCDBIJALHLLDHALCEPMGHLFJLLHAGMEKIDDODMLBBCFJDMH";
    public static final String encodedKeyB = "EEGDFHBBKBIFGEJJFDHGFDENGFNHHCMEHDFKAJDAAAIIKCKICGBDDIPFHBKDIOKCBFNCKBCFPFNKBJDH";
    public static final String encodedKeyC = "EEGDFHBBKBIFGCJKFAHNENFHGEMMGGMHGHENAEDHBBIFKIKACOBODDOJHLKCJCKCBBNHLLCCPFMH";
    public static final String encodedKeyD = "EEGDFHBAKMIIGIJCEBHLFFEOGGNEHBMHHAFPAMDMADJNKNKFDCAHDBPEGPLGIGLGADNJKJDAOENEBJCKIC:SZWP2PKEY@";
    public static final String encodedKeyE = "EBGCEBBBKAIEGDIDFFHDFLFJGJNIGEMOHFFPAMDFBDINKDLFCDBACEOHHJLHJIKPBKMALLCJOH:ZWIOTBPKEY@";


    /**
     * Private so that instances come only from getInstance.
     */
    private DevicesManage() {

    }

    /**
     * The whole method is synchronized on the class, so concurrent first calls still create
     * exactly one instance.
     */
    public synchronized static DevicesManage getInstance() {
        if (manager == null) {
            synchronized (DevicesManage.class) {
                manager = new DevicesManage();
            }
        }
        return manager;
    }


    public int initAll() {
        // Uses the platform default charset to turn the init string into bytes before copying it
        // into a larger buffer.
        byte[] pbytCurrentInitString = ((encodedKeyA)).getBytes();
        int currentLenth = pbytCurrentInitString.length;

        // New byte arrays are zero-filled, so the four bytes after the copied text stay zero. For
        // example, a 10-byte string produces a 14-byte buffer whose bytes 10 to 13 are 0.
        byte[] inputBytes = new byte[currentLenth + 4];
        System.arraycopy(pbytCurrentInitString, 0, inputBytes, 0, currentLenth);
        // Its return code becomes the result of initAll, but the setup below runs whether or not
        // initialisation succeeded.
        int nRet = PPCS_APIs.PPCS_Initialize(inputBytes);

        // With a SynchronousQueue nothing is buffered, so each submitted task gets a thread
        // immediately. On a 4-core phone, four threads stay alive. A fifth concurrent task starts
        // an extra thread, which ends after one idle second.
        int cpuNums = Runtime.getRuntime().availableProcessors();
        // 创建一个线程池对象,控制要创建几个线程对象。
        // 参one:核心线程数 参two最大线程数量 参three非核心线程所能开启的时长 参four常时间的单位
        // 参five:同步队列
        cachedThreadPool = new ThreadPoolExecutor(cpuNums, Integer.MAX_VALUE, 1L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

        // Decoder channels are named "0" to "15". deinitAll releases the same sixteen names, so a
        // channel number outside 0..15 has no decoder created here.
        for (int i = 0; i < 16; i++) {
            FfmpegIF.DecodeInitWithStringChannel(
                    Integer.toString(i),
                    640,
                    360,
                    28);
        }

        // 初始化H265解码器状态
        Arrays.fill(ConstantsCore.m_nInitH265DecoderMore, -1);

        // Starts the two device back ends and the cloud playback manager. deinitAll calls release
        // on P2PNewDev and ObsPlaybackManager.
        P2PNewDev.getInstance().init();
        P2PNewDevProtocol.getInstance().init();
        ObsPlaybackManager.getInstance().start2();
        // Fills the shared local-recording header last, so it is ready once initAll returns.
        initLocalHead();
        return nRet;
    }

    /**
     * 设置本地录像文件头
     */
    public static final void initLocalHead() {
        // Writes a fixed 19-byte header into the shared array, which must hold at least 19
        // entries. The negative literals are how Java's signed byte type stores values above 0x7F;
        // for example, -128 is the byte 0x80.
        ConstantsCore.LOCAL_FILE_HEAD[0] = 0x0;
        ConstantsCore.LOCAL_FILE_HEAD[1] = 0x0;
        ConstantsCore.LOCAL_FILE_HEAD[2] = 0x1;
        ConstantsCore.LOCAL_FILE_HEAD[3] = -74;
        ConstantsCore.LOCAL_FILE_HEAD[4] = 0x48;
        ConstantsCore.LOCAL_FILE_HEAD[5] = 0x32;
        ConstantsCore.LOCAL_FILE_HEAD[6] = 0x36;
        ConstantsCore.LOCAL_FILE_HEAD[7] = 0x34;
        ConstantsCore.LOCAL_FILE_HEAD[8] = 0x13;
        ConstantsCore.LOCAL_FILE_HEAD[9] = 0x0;
        ConstantsCore.LOCAL_FILE_HEAD[10] = 0x0;
        ConstantsCore.LOCAL_FILE_HEAD[11] = 0x0;
        ConstantsCore.LOCAL_FILE_HEAD[12] = 0x1;
        ConstantsCore.LOCAL_FILE_HEAD[13] = 0x1;
        ConstantsCore.LOCAL_FILE_HEAD[14] = 0x0;
        ConstantsCore.LOCAL_FILE_HEAD[15] = -128;
        ConstantsCore.LOCAL_FILE_HEAD[16] = 7;
        ConstantsCore.LOCAL_FILE_HEAD[17] = 56;
        ConstantsCore.LOCAL_FILE_HEAD[18] = 4;
    }

    public int deinitAll() {
        // Returns the library's shutdown code. The decoders below are released whatever that code
        // is.
        int nRet = PPCS_APIs.PPCS_DeInitialize();
        for (int i = 0; i < 16; i++) {
            FfmpegIF.DecodeReleaseWithStringChannel(Integer.toString(i));

            // initAll fills this array with -1, so only channels whose entry was changed elsewhere
            // get a hardware H.265 decoder deleted.
            if (ConstantsCore.m_nInitH265DecoderMore[i] != -1) {
                HWH265_APIs.delete(i);
            }
        }
        P2PNewDev.getInstance().release();
        ObsPlaybackManager.getInstance().release();
        return nRet;
    }

    public int breakConnect() {
        // Thin pass-through that returns the library's result code.
        return PPCS_APIs.PPCS_Connect_Break();
    }

    public void setCallBack(ISettingListener cb) {
        // Replaces the static listener for all devices. Passing null stops all reply dispatch in
        // receiveCmd.
        mSettingListener = cb;
    }

    public void setCallBackByProtocol(ISettingListenerByProtocol cb) {
        mSettingListenerByProtocol = cb;
    }

    public void regAVListener(String deviceDID, int ch, IAVListener callback) {
        // An empty or null DID is ignored. Otherwise the prefix picks the back end, and the same
        // DID and channel must be given to unregAVListener to undo the registration.
        if (!TextUtils.isEmpty(deviceDID)) {
            if (deviceDID.startsWith("p6s---")) {
                P2PNewDevProtocol.getInstance().addAVListener(deviceDID, ch, callback);
            } else {
                P2PNewDev.getInstance().registerAVListener(deviceDID, ch, callback);
            }
        }
    }

    // 反注册时需传入注册时的ch
    public void unregAVListener(String deviceDID, int ch, IAVListener callback) {
        // Follows the same routing as regAVListener, so a listener is removed from the back end it
        // was added to.
        if (!TextUtils.isEmpty(deviceDID)) {
            if (deviceDID.startsWith("p6s---")) {
                P2PNewDevProtocol.getInstance().removeAVListener(deviceDID, ch, callback);
            } else {
                P2PNewDev.getInstance().unregisterAVListener(deviceDID, ch, callback);
            }
        }
    }

    public void disconnectDevice(String... deviceDID) {
        // A null or empty array does nothing. Only the first DID's prefix is checked: the protocol
        // path disconnects just that one DID, while the other path passes the whole array to
        // closeDevices.
        if (deviceDID == null || deviceDID.length <= 0) {
            return;
        }
        if (deviceDID[0].startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().disconnectDev(deviceDID[0]);
        } else {
            P2PNewDev.getInstance().closeDevices(deviceDID);
        }
    }

    /**
     * 连接设备
     *
     * @return
     */
    public static final int connectDevice(String did) {
        // Returns -1 without connecting when the DID is empty; otherwise returns
        // P2PNewDev.connect's code. checkStatus treats any negative result as a failed connection.
        int result = -1;
        if (!TextUtils.isEmpty(did)) {
            result = P2PNewDev.getInstance().connect(did);
            Logger.info("conn_", "did:" + did + " ret:" + result);
        }
        return result;
    }

    public static final int reconnectDev(String deviceDID) {
        // Returns 0 as soon as a non-empty DID is passed to reconnect; it does not wait for the
        // outcome. Empty DIDs give -1.
        int result = -1;
        if (!TextUtils.isEmpty(deviceDID)) {
            result = 0;
            P2PNewDev.getInstance().reconnect(deviceDID);
        }
        return result;
    }

    /**
     * 设备操作（通用）
     */
    public void sendCommand(String deviceDID, int cmd, String sendStr) {
        // Sends the string as the payload of any command code and returns nothing. A null sendStr
        // raises a NullPointerException, which is caught and logged, so nothing is sent.
        try {
            P2PNewDev.getInstance().sendCommand(deviceDID, cmd, sendStr.getBytes(), sendStr.length());
        } catch (Exception e) {
            CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
        }
    }


    /**
     * 一代认证
     *
     * @param deviceDID
     * @param user
     * @param pwd
     */
    @SuppressLint("DefaultLocale")
    public void verification(String deviceDID, String user, String pwd) {
        // Protocol devices get the raw credentials through login. The other path never sends the
        // password itself, only a digest of it.
        if (deviceDID.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().login(deviceDID, user, pwd);
        } else {
            // The digest input is the upper-cased DID, the user and the password joined by colons.
            // For example, DID "abc1", user "admin" and password "pw" give "ABC1:admin:pw".
            StringBuffer builder = new StringBuffer()
                    .append(deviceDID.toUpperCase())
                    .append(":")
                    .append(user)
                    .append(":")
                    .append(pwd);

            String tmp = PwdPolicyUtils.md5(builder.toString());
            // If the digest is empty, nothing is sent and no reply will arrive.
            if (!TextUtils.isEmpty(tmp)) {
                JSONObject json = new JSONObject();
                try {
                    json.accumulate("username", user);
                    json.accumulate("auth", tmp);
                    String sendStr = json.toString();
                    // Uses command 11; receiveCmd routes the answer to retAuth.
                    P2PNewDev.getInstance().sendCommand(deviceDID, 11, sendStr.getBytes(),
                            sendStr.length(), DEFAULT_STRING);
                } catch (Exception e) {
                    CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
                }
            }
        }
    }


    /**
     * 二代认证
     *
     * @param deviceDID
     * @param user
     * @param pwd
     */
    public void verificationV2(String deviceDID, String user, String pwd, String user_role_info, String role) {
        if (deviceDID.startsWith("p6s---")) {

        } else {
            // Builds the same digest as verification. Command 20 adds the role fields, and its
            // reply reaches retAuthV2.
            StringBuffer builder = new StringBuffer()
                    .append(deviceDID.toUpperCase())
                    .append(":")
                    .append(user)
                    .append(":")
                    .append(pwd);

            String tmp = PwdPolicyUtils.md5(builder.toString());
            if (!TextUtils.isEmpty(tmp)) {
                JSONObject json = new JSONObject();
                try {
                    json.accumulate("username", user);
                    json.accumulate("auth", tmp);
                    json.accumulate("user_role_info", user_role_info);
                    json.accumulate("role", role);
                    String sendStr = json.toString();
                    P2PNewDev.getInstance().sendCommand(deviceDID, 20, sendStr.getBytes(),
                            sendStr.length(), DEFAULT_STRING);
                } catch (Exception e) {
                    CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
                }
            }
        }
    }

    /**
     * 报警推送开关
     *
     * @param
     */
    public void pushNotify(String deviceDID, String message_type) {
        if (deviceDID.startsWith("p6s---")) {

        } else {
            // Command 21 carries only the message type; its reply goes to retMsgNotify.
            JSONObject json = new JSONObject();
            try {
                json.accumulate("message_type", message_type);
                String sendStr = json.toString();
                P2PNewDev.getInstance().sendCommand(deviceDID, 21, sendStr.getBytes(),
                        sendStr.length(), DEFAULT_STRING);
            } catch (Exception e) {
                CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
            }
        }
    }


    /**
     * 修改密码
     *
     * @param deviceDID
     * @param user
     * @param pwd
     */
    public void modifyPwd(String deviceDID, String user, String pwd, String tmpPwd) {
        // Unlike verification, the DID is not upper-cased here. There is no prefix branch either,
        // so "p6s---" DIDs are also sent through P2PNewDev.
        String tmp1 = deviceDID + ":" + user + ":" + pwd;

        // Android's Base64.DEFAULT inserts line breaks and ends the text with a newline, and those
        // characters become part of the JSON strings sent.
        String tmp = Base64.encodeToString(tmp1.getBytes(), Base64.DEFAULT);

        // The same encoded value fills both new_password and confirm_password, so the two always
        // match.
        String tmpPWDCp = Base64.encodeToString(tmpPwd.getBytes(), Base64.DEFAULT);
        JSONObject json = new JSONObject();
        try {
            json.accumulate("username", user);
            json.accumulate("auth", tmp);
            json.accumulate("new_password", tmpPWDCp);
            json.accumulate("confirm_password", tmpPWDCp);
            String sendStr = json.toString();
            P2PNewDev.getInstance().sendCommand(deviceDID, 12, sendStr.getBytes(),
                    sendStr.length(), DEFAULT_STRING);
        } catch (Exception e) {
            CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
        }
    }

    /**
     * 获取设备信息
     *
     * @param deviceDID
     */
    public void getDeviceInfo(String deviceDID) {
        // The non-protocol request is an empty JSON object "{}" under command 200; the reply goes
        // to retDeviceInfo.
        if (deviceDID.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().getDeviceInfo(deviceDID);
        } else {
            JSONObject json = new JSONObject();
            String sendStr = json.toString();
            P2PNewDev.getInstance().sendCommand(deviceDID, 200, sendStr.getBytes(),
                    sendStr.length(), DEFAULT_STRING);
        }
    }

    /**
     * 获取设备能力
     *
     * @param deviceDID
     */
    public void getDeviceCap(String deviceDID) {
        // Sends an empty object under command 201; the answer reaches retDeviceCap.
        if (deviceDID.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().getDeviceCap(deviceDID);
        } else {
            JSONObject json = new JSONObject();
            String sendStr = json.toString();
            P2PNewDev.getInstance().sendCommand(deviceDID, 201, sendStr.getBytes(),
                    sendStr.length(), DEFAULT_STRING);
        }
    }

    /**
     * 打开视频流
     */
    public synchronized void openVideoStream(String deviceDID, String channel, String quality, String forceIFrame) {
        // Synchronized with closeVideoStream and getDeviceImageQuality on the shared instance, so
        // open and close requests do not interleave. "force" is added only when the argument is
        // non-null. The channel string also travels as sendCommand's extra argument.
        if (deviceDID.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().openVideoStream(deviceDID, channel, quality);
        } else {
            JSONObject json = new JSONObject();
            try {
                json.accumulate("channel", channel);
                json.accumulate("quality", quality);
                if (forceIFrame != null) {
                    json.accumulate("force", forceIFrame);
                }
                String sendStr = json.toString();
                P2PNewDev.getInstance().sendCommand(deviceDID, 100, sendStr.getBytes(),
                        sendStr.length(), channel);
            } catch (Exception e) {
                CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
            }
        }
    }

    /**
     * 关闭视频流
     *
     * @param deviceDID
     * @param channel
     */
    public synchronized void closeVideoStream(String deviceDID, String channel) {
        // Uses command 101 and passes the channel as the extra argument, as openVideoStream does.
        if (deviceDID.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().closeVideoStream(deviceDID, channel);
        } else {
            JSONObject json = new JSONObject();
            try {
                json.accumulate("channel", channel);
                String sendStr = json.toString();
                P2PNewDev.getInstance().sendCommand(deviceDID, 101, sendStr.getBytes(),
                        sendStr.length(), channel);
            } catch (Exception e) {
                CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
            }
        }
    }

    /**
     * 打开音频流
     */
    public void openAudioStream(String deviceDID, String channel) {
        // Uses command 102 with the channel in the JSON; its reply goes to retAudioStart.
        if (deviceDID.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().startPlayAudio(deviceDID, channel);
        } else {
            JSONObject json = new JSONObject();
            try {
                json.accumulate("channel", channel);
                String sendStr = json.toString();
                P2PNewDev.getInstance().sendCommand(deviceDID, 102, sendStr.getBytes(),
                        sendStr.length(), DEFAULT_STRING);
            } catch (Exception e) {
                CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
            }
        }
    }

    /**
     * 关闭音频流
     */
    public void closeAudioStream(String deviceDID, String channel) {
        // The protocol path only clears its audio buffer. The other path first drops queued
        // packets through clearAudioData and then sends command 103.
        if (deviceDID.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().clearAudioBuffer(deviceDID, channel);
        } else {
            JSONObject json = new JSONObject();
            try {
                json.accumulate("channel", channel);
                String sendStr = json.toString();
                clearAudioData(deviceDID);
                P2PNewDev.getInstance().sendCommand(deviceDID, 103, sendStr.getBytes(),
                        sendStr.length(), DEFAULT_STRING);
            } catch (Exception e) {
                CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
            }
        }
    }

    /**
     * Calls clearPackets on the shared P2PNewDev instance.
     */
    public void clearAudioData(String deviceDID) {
        P2PNewDev.getInstance().clearPackets();
    }

    /**
     * 接受指令数据后的处理
     *
     * @param retByte
     */
    public static void receiveCommand(String deviceDID, byte[] retByte) {
        // The 16-byte header must be present, so anything shorter, or null, is dropped silently.
        if (retByte == null || retByte.length < 16) {
            return;
        }
        // The header holds a 4-byte data type at bytes 0 to 3, a 2-byte command code at bytes 4
        // and 5, and a 4-byte payload length at bytes 12 to 15. The payload starts at byte 16.
        int dataType = PublicFunction.getLong(retByte, 0, 3);
        int cmdType = PublicFunction.getLong(retByte, 4, 5);
        int length = PublicFunction.getLong(retByte, 12, 15);
        String retStr = "";
        // The declared length must be positive and fit in the buffer after the header. For
        // example, a 116-byte buffer accepts a length of up to 100, while 101 or 0 makes the
        // method return without dispatching.
        if (length <= 0 || length > retByte.length - 16) {
            return;
        }

        try {
            // Decodes exactly `length` payload bytes as UTF-8. If decoding throws, the error is
            // logged and the reply is dropped.
            retStr = new String(retByte, 16, length, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            CoreHelper.printLog(Log.ERROR, TAG, e.toString());
            return;
        }

        // The raw buffer goes along with the decoded text, because snapshot and JPEG replies are
        // read as bytes, not as a string.
        receiveCmd(deviceDID, dataType, cmdType, length, retStr, retByte);

    }

    /**
     * Dispatches one reply to the matching ISettingListener method by command code. Most codes
     * match the request codes used by the send methods in this class. Unknown codes fall to
     * default and are ignored.
     */
    public static void receiveCmd(String deviceDID, int dataType, int cmdType, int length, String retStr, byte[] retByte) {
        if (retStr != null) {
            // Every reply is logged with its DID, length and text before it is dispatched.
            Logger.warn("core_get", "did:" + deviceDID + "length:" + length + "string:" + retStr);
        }
        // Only replies with this one data type are dispatched, and only while a listener is
        // registered; all others are dropped.
        if (mSettingListener != null && -16776797 == dataType) {
            switch (cmdType) {
                case 11:
                    mSettingListener.retAuth(deviceDID, retStr);
                    break;
                case 20:
                    mSettingListener.retAuthV2(deviceDID, retStr);
                    break;
                case 21:
                    mSettingListener.retMsgNotify(deviceDID, retStr);
                    break;
                case 12:
                    mSettingListener.retModifyPwd(deviceDID, retStr);
                    break;
                case 13:
                    mSettingListener.retGetFirewareDescList(deviceDID, retStr);
                    break;
                case 14:
                    mSettingListener.startUpgrade(deviceDID, retStr);
                    break;
                case 15:
                    mSettingListener.stopUpgrade(deviceDID, retStr);
                    break;
                case 16:
                    mSettingListener.getUpgradeStatus(deviceDID, retStr);
                    break;
                case 17:
                    mSettingListener.resumeFactory(deviceDID, retStr);
                    break;
                case 100:
                    mSettingListener.retOpenStream(deviceDID, retStr);
                    break;
                case 101:
                    mSettingListener.retCloseStream(deviceDID, retStr);
                    break;
                case 102:
                    mSettingListener.retAudioStart(deviceDID, retStr);
                    break;
                case 103:
                    mSettingListener.retAudioStop(deviceDID, retStr);
                    break;
                case 104:
                    mSettingListener.startTalk(deviceDID, retStr);
                    break;
                case 105:
                    mSettingListener.speak(deviceDID, retStr);
                    break;
                case 106:
                    mSettingListener.stopTalk(deviceDID, retStr);
                    break;
                case 200:
                    mSettingListener.retDeviceInfo(deviceDID, retStr);
                    break;
                case 201:
                    mSettingListener.retDeviceCap(deviceDID, retStr);
                    break;
                case 202:
                    mSettingListener.retGetDeviceTime(deviceDID, retStr);
                    break;
                case 203:
                    mSettingListener.retSetDeviceTime(deviceDID, retStr);
                    break;
                case 204:
                    mSettingListener.retGetDeviceQuality(deviceDID, retStr);
                    break;
                case 205:
                    mSettingListener.retSetDeviceQuality(deviceDID, retStr);
                    break;
                case 703:
                    mSettingListener.getNetcfg(deviceDID, retStr);
                    break;
                case 704:
                    mSettingListener.setNetcfg(deviceDID, retStr);
                    break;
                case 700:
                    mSettingListener.getWifiInfo(deviceDID, retStr);
                    break;
                case 701:
                    mSettingListener.setWifiInfo(deviceDID, retStr);
                    break;
                case 600:
                    mSettingListener.retGetSDcardInfo(deviceDID, retStr);
                    break;
                case 601:
                    mSettingListener.retFormatSDcard(deviceDID, retStr);
                    break;
                case 602:
                    mSettingListener.retGetSDcardFormattingProcess(deviceDID, retStr);
                    break;
                case 501:
                    mSettingListener.remoteReboot(deviceDID, retStr);
                    break;
                case 502:
                    mSettingListener.getNetcardInfo(deviceDID, retStr);
                    break;
                case 300:
                    mSettingListener.retPTZCap(deviceDID, retStr);
                    break;
                case 301:
                    mSettingListener.retPTZNormal(deviceDID, retStr);
                    break;
                case 302:
                    mSettingListener.retPTZPreset(deviceDID, retStr);
                    break;
                case 303:
                    mSettingListener.retPTZTrack(deviceDID, retStr);
                    break;
                case 304:
                    mSettingListener.retPTZCruise(deviceDID, retStr);
                    break;
                case 210:
                    mSettingListener.getMirrorMode(deviceDID, retStr);
                    break;
                case 211:
                    mSettingListener.setMirrorMode(deviceDID, retStr);
                    break;
                case 0:
                    mSettingListener.retTooManyClient(deviceDID, retStr);
                    break;
                case 500:
                    // Checks the length against the buffer again, because receiveCmd is public and
                    // can be called without passing through receiveCommand's check.
                    if (retByte == null || length < 0 || length > retByte.length - 16) {
                        break;
                    }
                    // Copies just the payload bytes after the 16-byte header, so the listener gets
                    // the image without the header.
                    byte[] mbytBmp = new byte[length];
                    System.arraycopy(retByte, 16, mbytBmp, 0, length);
                    mSettingListener.retSnapshot(deviceDID, mbytBmp);
                    break;
                case 1100:
                    mSettingListener.getChannelList(deviceDID, retStr);
                    break;
                case 1101:
                    mSettingListener.setChannelList(deviceDID, retStr);
                    break;


                case 800:
                    mSettingListener.message(deviceDID, retStr);
                    break;
                case 1102:
                    mSettingListener.getDetectedDeviceList(deviceDID, retStr);
                    break;

                case 206:
                    mSettingListener.retGetRecordSchedule(deviceDID, retStr);
                    break;
                case 207:
                    mSettingListener.retSetRecordSchedule(deviceDID, retStr);
                    break;
                case 208:
                    mSettingListener.retGetIRcutSetting(deviceDID, retStr);
                    break;
                case 209:
                    mSettingListener.retSetIRcutSetting(deviceDID, retStr);
                    break;
                case 901:
                    mSettingListener.setVencPrompt(deviceDID, retStr);
                    break;
                case 900:
                    mSettingListener.getVencPrompt(deviceDID, retStr);
                    break;

                case 903:
                    mSettingListener.setDeviceUpdate(deviceDID, retStr);
                    break;
                case 906:
                    mSettingListener.setLight(deviceDID, retStr);
                    break;
                case 905:
                    mSettingListener.getLight(deviceDID, retStr);
                    break;
                case 107:
                    mSettingListener.retStartDownload(deviceDID, retStr);
                    break;
                case 108:
                    mSettingListener.retDownload(deviceDID, retStr);
                    break;
                case 109:
                    mSettingListener.retStopDownload(deviceDID, retStr);
                    break;


                case 214:
                    mSettingListener.getMotion(deviceDID, retStr);
                    break;
                case 215:
                    mSettingListener.setMotion(deviceDID, retStr);
                    break;
                case 216:
                    mSettingListener.getDST(deviceDID, retStr);
                    break;
                case 217:
                    mSettingListener.setDST(deviceDID, retStr);
                    break;


                case 212:
                    mSettingListener.getEmailSetting(deviceDID, retStr);
                    break;
                case 213:
                    mSettingListener.setEmailSetting(deviceDID, retStr);
                    break;

                case 1104:
                    mSettingListener.getChanelStatusList(deviceDID, retStr);
                    break;
                /*os-------------------------------------------------------------------------------*/
                case 218:
                    mSettingListener.getCodecCfg(deviceDID, retStr);
                    break;
                case 219:
                    mSettingListener.setCodecCfg(deviceDID, retStr);
                    break;
                case 220:
                    mSettingListener.getOSD(deviceDID, retStr);
                    break;
                case 221:
                    mSettingListener.setOSD(deviceDID, retStr);
                    break;
                /*----------------------------------------------------------------------------------*/
                case 702:
                    mSettingListener.enterAPMode(deviceDID, retStr);
                    break;
                case 705:
                    mSettingListener.getAPList(deviceDID, retStr);
                    break;
                /*----------------------------------------------------------------------------------*/

                case 400:
                    mSettingListener.retGetRecordInfoByMonth(deviceDID, retStr);
                    break;
                case 401:
                    mSettingListener.retGetRecordinfoByDay(deviceDID, retStr, getRecordInfoByDayListener);
                    break;
                case 402:
                    mSettingListener.retPlaybackStart(deviceDID, retStr);
                    break;
                case 403:
                    mSettingListener.retPlaybackSpeed(deviceDID, retStr);
                    break;
                case 404:
                    mSettingListener.retPlaybackManageChannel(deviceDID, retStr);
                    break;
                case 405:
                    mSettingListener.retPlaybackSeek(deviceDID, retStr);
                    break;
                case 406:
                    mSettingListener.retPlaybackClose(deviceDID, retStr);
                    break;
                case 407:
                    mSettingListener.retPlaybackPause(deviceDID, retStr);
                    break;
                case 902:
                    // Payloads of 3000 bytes or fewer always go to the listener as text. Larger
                    // ones are inspected to tell a JPEG answer from an XML one.
                    if (length > 3000) {

                        // The HTTP-style header ends at the first blank line. Only that header
                        // part is searched for the JPEG content type, so the text "image/jpeg"
                        // inside a body does not count.
                        int n = retStr.indexOf("\r\n\r\n");
                        boolean isImage = false;
                        if (n != -1) {
                            if (retStr.substring(0, n).contains("image/jpeg")) {
                                isImage = true;
                            }
                        }
                        if (isImage) {

                            // Reads the image size from the Content-Length header, which must come
                            // before a Content-Type header in the reply.
                            int start = retStr.indexOf("Content-Length:");
                            int end = retStr.indexOf("\r\nContent-Type");
                            // Stops if either header is missing or nothing lies between them; the
                            // second test also keeps substring from being called with an end
                            // before its start.
                            if (start == -1 || end < start + 15) {
                                return;
                            }
                            // Skips the 15 characters of "Content-Length:" so that only the
                            // number, trimmed of spaces, is parsed.
                            start += 15;
                            // The image is taken to fill the end of the payload. With a payload
                            // length of 5000 and a Content-Length of 4000, the image starts at
                            // 5000 - 4000 + 16 = 1016 in the raw buffer. A non-numeric length
                            // makes Integer.parseInt throw out of receiveCmd.
                            String len = retStr.substring(start, end).trim();
                            //从图片数据的位置开始
                            int position = length - Integer.parseInt(len) + 16;
                            if (position < 0) {
                                return;
                            }
                            Logger.warn("core", "image" + retByte.length);
                            // Passes the whole raw buffer together with the start offset and the
                            // image size, so the bytes are not copied here.
                            mSettingListener.getScreenShotByHttp(deviceDID, retByte, position, Integer.parseInt(len));
                        } else {
                            boolean isXml = false;
                            // Any large reply containing both '<' and '>' counts as XML and goes
                            // to the listener as text with the stored 902 tag.
                            if (retStr.contains("<") && retStr.contains(">")) {
                                isXml = true;
                            }
                            if (isXml) {
                                Logger.warn("core", "text" + retByte.length);
                                mSettingListener.getSetConfigByHttp(deviceDID, retStr, tag_902);
                            } else {
                                // Large replies that are neither JPEG nor XML are only logged.
                                Logger.warn("core", "其他数据，暂不处理" + retByte.length);
                            }
                        }
                    } else {
                        // Small 902 replies are passed on as text unchecked, with the tag saved by
                        // the latest cmd902 call.
                        mSettingListener.getSetConfigByHttp(deviceDID, retStr, tag_902);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    public int getDeviceSysTime(String deviceDID) {
        // Has no prefix branch and returns sendCommand's code directly. The reply arrives later
        // through retGetDeviceTime.
        JSONObject json = new JSONObject();
        int error = P2PNewDev.getInstance().sendCommand(deviceDID, 202, json.toString().getBytes(),
                json.toString().length(), DEFAULT_STRING);
        return error;
    }

    public int setDeviceSysTime(String deviceDID, Calendar calendar) {
        JSONObject json = new JSONObject();
        // A null calendar sends an empty object "{}" under command 203 instead of skipping the
        // request.
        if (calendar != null) {
            try {
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;// 月份是从0开始的，因此要加一
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);// 24小时
                int minute = calendar.get(Calendar.MINUTE);
                int second = calendar.get(Calendar.SECOND);
                //获取当前时区到GMT时区的偏移量，将毫秒转化成秒
                int tz = calendar.getTimeZone().getRawOffset() / 1000;

                // Every field is sent as a string. The offset is the zone's raw offset in seconds
                // without daylight saving; for example, UTC+8 gives 28800000 ms, which is sent as
                // "28800". A zone west of GMT yields a negative value.
                json.accumulate("year", Integer.toString(year));
                json.accumulate("month", Integer.toString(month));
                json.accumulate("day", Integer.toString(day));
                json.accumulate("hour", Integer.toString(hour));
                json.accumulate("minute", Integer.toString(minute));
                json.accumulate("second", Integer.toString(second));
                json.accumulate("tz_offset", Integer.toString(tz));
            } catch (Exception e) {
                CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
            }
        }

        // Sends even if building the JSON failed partway, in which case the device receives only
        // the fields added so far.
        return P2PNewDev.getInstance().sendCommand(deviceDID, 203, json.toString().getBytes(),
                json.toString().length(), DEFAULT_STRING);
    }

    /**
     * Synchronized with the stream open and close calls. The non-protocol request uses command 204
     * and is answered through retGetDeviceQuality.
     */
    public synchronized void getDeviceImageQuality(String deviceDID, String channel) {
        if (deviceDID.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().getDeviceImageQuality(deviceDID, channel);
        } else {
            JSONObject json = new JSONObject();
            try {
                json.accumulate("channel", channel);
                String sendStr = json.toString();
                P2PNewDev.getInstance().sendCommand(deviceDID, 204, sendStr.getBytes(),
                        sendStr.length(), DEFAULT_STRING);
            } catch (Exception e) {
                CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
            }
        }

    }

    /**
     * 调节画质
     *
     * @param channel
     * @param qualityLevel
     */
    public void setDeviceImageQuality(String deviceDID, int channel, String qualityLevel) {
        // The protocol path parses the level as an int. A non-numeric level throws a
        // NumberFormatException, which is not caught here.
        if (deviceDID.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().setDeviceImageQuality(deviceDID, Integer.toString(channel), Integer.parseInt(qualityLevel));
        } else {
            // Only a one-character level is sent. "3" goes out, while "10" or "" sends nothing and
            // gives no error.
            if (qualityLevel.length() == 1) {
                JSONObject json4 = new JSONObject();
                try {
                    JSONObject json3 = new JSONObject();
                    json3.accumulate("codec", "h264");
                    json3.accumulate("quality", qualityLevel);

                    // Produces {"audio":{},"video":{"codec":"h264","quality":level},"channel":"n"}
                    // under command 205; the codec is fixed at h264.
                    json4.accumulate("audio", new JSONObject());
                    json4.accumulate("video", json3);
                    json4.accumulate("channel", Integer.toString(channel));

                    String sendStr = json4.toString();
                    P2PNewDev.getInstance().sendCommand(deviceDID, 205, sendStr.getBytes(),
                            sendStr.length(), DEFAULT_STRING);
                } catch (Exception e) {
                    CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
                }
            }
        }
    }

    /**
     * 获取云台能力
     *
     * @param channel
     * @return
     */
    public int ptzCap(String deviceDID, String channel) {
        // There is no prefix branch. Returns sendCommand's code for command 300, whose reply
        // reaches retPTZCap.
        JSONObject json = new JSONObject();

        try {
            json.accumulate("channel", channel);

        } catch (Exception e) {
            CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
        }

        return P2PNewDev.getInstance().sendCommand(deviceDID, 300, json.toString().getBytes(),
                json.toString().length(), DEFAULT_STRING);
    }

    /**
     * 云台普通控制
     *
     * @param channel
     * @param cmd
     * @param speed
     * @param lasttime
     * @param action
     */
    public void ptzNormal(String deviceDID, String channel, String cmd, String speed, String lasttime, String action) {
        // The protocol path drops the action argument. The other path sends command 301 and adds
        // "action" only when it is non-null.
        if (deviceDID.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().ptzNormal(deviceDID, channel, cmd, speed, lasttime);
        } else {
            JSONObject json3 = new JSONObject();
            try {
                json3.accumulate("channel", channel);
                json3.accumulate("cmd", cmd);
                json3.accumulate("speed", speed);
                json3.accumulate("lasttime", lasttime);
                if (action != null) {
                    json3.accumulate("action", action);
                }
                String sendStr = json3.toString();
                P2PNewDev.getInstance().sendCommand(deviceDID, 301, sendStr.getBytes(),
                        sendStr.length(), DEFAULT_STRING);
            } catch (Exception e) {
                CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
            }
        }
    }

    /**
     * Uses the same command 301 as ptzNormal, but ignores the DID prefix and returns sendCommand's
     * code.
     */
    public int ptzControl(String deviceDID, String channel, String cmd, String speed, String lasttime, String action) {
        JSONObject json = new JSONObject();

        try {
            json.accumulate("channel", channel);
            json.accumulate("cmd", cmd);
            json.accumulate("speed", speed);
            json.accumulate("lasttime", lasttime);
            json.accumulate("action", action);

        } catch (Exception e) {
            CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
        }

        return P2PNewDev.getInstance().sendCommand(deviceDID, 301, json.toString().getBytes(),
                json.toString().length(), DEFAULT_STRING);
    }

    /**
     * 云台预置位控制
     *
     * @param channel
     * @param cmd
     * @param id
     * @return
     */
    public int ptzPreset(String deviceDID, String channel, String cmd, String id) {
        // Command 302; cmd and id are forwarded as given, and the reply reaches retPTZPreset.
        JSONObject json = new JSONObject();

        try {
            json.accumulate("channel", channel);
            json.accumulate("cmd", cmd);
            json.accumulate("id", id);
        } catch (Exception e) {
            CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
        }

        return P2PNewDev.getInstance().sendCommand(deviceDID, 302, json.toString().getBytes(),
                json.toString().length(), DEFAULT_STRING);
    }

    /**
     * 云台轨迹控制
     *
     * @param channel
     * @param cmd
     * @param type
     * @return
     */
    public int ptzTrack(String deviceDID, String channel, String cmd, String type) {
        // The type argument is sent under the key "id", with command 303.
        JSONObject json = new JSONObject();

        try {
            json.accumulate("channel", channel);
            json.accumulate("cmd", cmd);
            json.accumulate("id", type);
        } catch (Exception e) {
            CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
        }

        return P2PNewDev.getInstance().sendCommand(deviceDID, 303, json.toString().getBytes(),
                json.toString().length(), DEFAULT_STRING);
    }

    /**
     * ptz 巡航控制
     *
     * @param channel
     * @param cmd
     * @param cruise_id 必须
     * @param preset_id 可选
     * @param speed     可选
     * @param lasttime  可选
     * @return
     */
    public int ptzCruise(String deviceDID, String channel, String cmd, String cruise_id,
                         String preset_id, String speed, String lasttime) {
        // Optional values are left out when they are null or empty. For example, only cruise_id
        // plus speed "5" gives a JSON with channel, cmd, cruise_id and speed. Command 304.
        JSONObject json = new JSONObject();

        try {
            json.accumulate("channel", channel); // 必须
            json.accumulate("cmd", cmd); // 必须
            json.accumulate("cruise_id", cruise_id); // 必须
            if (preset_id != null && !"".equals(preset_id))
                json.accumulate("preset_id", preset_id); // 可选
            if (speed != null && !"".equals(speed))
                json.accumulate("speed", speed); // 可选
            if (lasttime != null && !"".equals(lasttime))
                json.accumulate("lasttime", lasttime); // 可选
        } catch (Exception e) {
            CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
        }

        return P2PNewDev.getInstance().sendCommand(deviceDID, 304, json.toString().getBytes(),
                json.toString().length(), DEFAULT_STRING);
    }

    /**
     * 获取月录像文件信息
     *
     * @param channel
     * @param recordType
     * @param year
     * @param month
     */
    public void getRecordinfoByMonth(String deviceDID, String channel, String recordType, String year, String month) {
        // The non-protocol request uses command 400, and its answer goes to
        // retGetRecordInfoByMonth.
        if (deviceDID.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().getRecordInfoByMonth(deviceDID, channel, recordType, year, month);
        } else {
            JSONObject json = new JSONObject();
            try {
                json.accumulate("channel", channel); // 可选
                json.accumulate("record_type", recordType);
                json.accumulate("year", year);
                json.accumulate("month", month);

                String sendStr = json.toString();
                P2PNewDev.getInstance().sendCommand(deviceDID, 400, sendStr.getBytes(),
                        sendStr.length(), DEFAULT_STRING);
            } catch (Exception e) {
                CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
            }
        }
    }

    /**
     * 获取日录像文件信息
     *
     * @param channel
     * @param recordType
     * @param year
     * @param month
     * @param day
     */
    public void getRecordInfoByDay(String deviceDID, String channel, String recordType, String year,
                                   String month, String day, DevRetCallback.GetRecordInfoByDayListener listener) {
        // The listener is stored before branching, so a protocol request also replaces the
        // listener that command-401 replies will use.
        DevicesManage.getRecordInfoByDayListener = listener;
        if (deviceDID.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().getRecordInfoByDay(deviceDID, channel, recordType, year, month, day);
        } else {
            JSONObject json = new JSONObject();
            try {
                json.accumulate("channel", channel); // 可选
                json.accumulate("record_type", recordType);
                json.accumulate("year", year);
                json.accumulate("month", month);
                json.accumulate("day", day);

                String sendStr = json.toString();
                P2PNewDev.getInstance().sendCommand(deviceDID, 401, sendStr.getBytes(),
                        sendStr.length(), DEFAULT_STRING);
            } catch (Exception e) {
                CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
            }
        }
    }

    /**
     * 开始录像回放
     *
     * @param channel
     * @param recordType
     * @param startTime
     * @param endTime
     * @param runType
     * @param whichStream
     */
    public void playbackStart(String deviceDID, String channel, String recordType, String startTime,
                              String endTime, int runType, String whichStream) {
        // The protocol API takes an int stream selector: "main" maps to 0, and anything else,
        // including null, maps to 1.
        if (deviceDID.startsWith("p6s---")) {
            int whichStreamInt = 1;
            if (whichStream != null) {
                if ("main".equals(whichStream)) {
                    whichStreamInt = 0;
                }
            }

            P2PNewDevProtocol.getInstance().playbackStart(deviceDID, channel, recordType, startTime, endTime, runType, whichStreamInt);
        } else {
            JSONObject json = new JSONObject();
            try {
                json.accumulate("channel", channel); // 可选
                json.accumulate("record_type", recordType);
                json.accumulate("start_time", startTime);
                json.accumulate("end_time", endTime);
                // which_stream is added only when it is non-null and non-empty; otherwise the key
                // is left out.
                if (whichStream != null) {
                    if (whichStream.length() > 0) {
                        json.accumulate("which_stream", whichStream);
                    }
                }
            } catch (Exception e) {
                CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
            }
            String sendStr = json.toString();
            // The run type goes as a string in sendCommand's extra argument; the JSON sent with
            // command 402 does not contain it.
            P2PNewDev.getInstance().sendCommand(deviceDID, 402, sendStr.getBytes(), sendStr.length(), Integer.toString(runType));
        }

    }

    /**
     * obs获取固定日期录像
     *
     * @param did
     * @param channel
     * @param stream
     * @param startTime
     * @param endTime
     * @param listener
     */

    public void obsGetRecordInfoByDay(String did, String channel, String stream,
                                      String startTime, String endTime, long timeOffset, ObsRetListener listener) {
        // Forwards to the cloud playback manager; results reach the caller's listener, not
        // ISettingListener.
        ObsPlaybackManager.getInstance().queryRecordListByDay(startTime, endTime, did, channel, stream,
                timeOffset, listener);
    }

    /**
     * 获取日历
     *
     * @param did
     * @param channel
     * @param year
     * @param mounth
     * @param mstz
     * @param listener
     */
    public void obsGetRecordInfoByMonth(String did, String channel, String stream,
                                        String year, String mounth, String mstz, ObsRetListener listener) {
        // Year and month are joined with a hyphen exactly as given, so no zero padding is added.
        // The argument passed as null is not provided by callers of this method.
        ObsPlaybackManager.getInstance().queryMonthCalendar(year + "-" + mounth, mstz, did, channel,
                null, stream, listener);
    }

    /**
     * 获取index文件
     *
     * @param did
     * @param channel
     * @param stream
     * @param fileName
     * @param startTime
     * @param endTime
     * @param listener
     */
    public void obsGetIFrameByTime(String did, String channel, String stream,
                                   String fileName, String startTime, String endTime, long timeStamp, ObsRetListener listener) {
        // Forwards the index-file query with the caller's timestamp unchanged.
        ObsPlaybackManager.getInstance().queryIndexFile(did, channel, stream,
                fileName, startTime, endTime, timeStamp, listener);
    }

    /**
     * Returns ObsPlaybackManager's code for opening the stream of the named file.
     */
    public int obsPlaybackPrepare(String did, String fileName) {
        return ObsPlaybackManager.getInstance().openStream(did, fileName);
    }

    /**
     * Adds a listener for cloud playback frames of one device and channel.
     */
    public void obsRegAVListener(String did, int channel, IAVListener listener) {
        ObsPlaybackManager.getInstance().registerAVListener(did, channel, listener);
    }

    public void obsUnRegAVListener(String did, int channel, IAVListener listener) {
        // Calls clearAVListeners without the given DID, channel or listener.
        ObsPlaybackManager.getInstance().clearAVListeners();
    }

    public void obsPlaybackStart(String did, String ch) {
        // Passes DID and channel to the manager's startPlayback.
        ObsPlaybackManager.getInstance().startPlayback(did, ch);
    }


    public void obsPlaybackPause(String deviceDID, String channel, boolean pause) {
        // Only the pause flag reaches the manager; the DID and channel are not passed on.
        ObsPlaybackManager.getInstance().setPaused(pause);
    }


    public void obsPlaybackStop(String did, String fileName) {
        // Forwards DID and file name to stopPlayback.
        ObsPlaybackManager.getInstance().stopPlayback(did, fileName);
    }

    public void obsUnregAVListener() {
        // Same call as obsUnRegAVListener, without arguments.
        ObsPlaybackManager.getInstance().clearAVListeners();
    }

    public void obsSeekPrepare() {
        // Pairs with obsSeekPlaybackStart: this one calls stopStream, and that one later calls
        // startDownloadThread.
        ObsPlaybackManager.getInstance().stopStream();
    }

    public void obsSeekPlaybackStart() {
        // Called after obsSeekPrepare to start the download thread again.
        ObsPlaybackManager.getInstance().startDownloadThread();
    }

    public void obsStartRecord(String filePath) {
        // Records cloud playback to the given path until obsStopRecord.
        ObsPlaybackManager.getInstance().startRecording(filePath);
    }

    public void obsStopRecord() {
        // Ends the recording begun by obsStartRecord.
        ObsPlaybackManager.getInstance().stopRecording();
    }

    public void obsDownloadFile(String downloadUrl, String filePath) {
        // Passes URL and destination path to the manager's downloadFile.
        ObsPlaybackManager.getInstance().downloadFile(downloadUrl, filePath);
    }

    public void obsIsAudioPlayEnable(boolean isEnable) {
        // Turns cloud playback audio on or off through setAudioEnabled.
        ObsPlaybackManager.getInstance().setAudioEnabled(isEnable);
    }


    /**
     * 设置回放倍数
     *
     * @param deviceDID
     * @param speed
     * @return
     */
    public int playbackSpeed(String deviceDID, String speed) {
        // Command 403 carries only the speed and is not routed by prefix.
        JSONObject json = new JSONObject();

        try {
            json.accumulate("speed", speed);
        } catch (Exception e) {
            CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
        }

        return P2PNewDev.getInstance().sendCommand(deviceDID, 403, json.toString().getBytes(),
                json.toString().length(), DEFAULT_STRING);
    }

    /**
     * 控制回放话路
     *
     * @param channel ch
     * @param action
     * @return
     */
    public int playbackManageChannel(String deviceDID, String channel, String action) {
        // Command 404 with channel and action; returns sendCommand's code.
        JSONObject json = new JSONObject();

        try {
            json.accumulate("channel", channel);
            json.accumulate("action", action);
        } catch (Exception e) {
            CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
        }

        return P2PNewDev.getInstance().sendCommand(deviceDID, 404, json.toString().getBytes(),
                json.toString().length(), DEFAULT_STRING);
    }


    public void playbackPause(String deviceDID, String paused) {
        // The non-protocol path puts the pause string both in the JSON and in sendCommand's extra
        // argument of command 407.
        if (deviceDID.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().playbackPause2(deviceDID, paused);
        } else {
            JSONObject json = new JSONObject();

            try {
                json.accumulate("pause", paused);
            } catch (Exception e) {
                CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
            }
            String sendStr = json.toString();
            P2PNewDev.getInstance().sendCommand(deviceDID, 407, sendStr.getBytes(), sendStr.length(), paused);
        }
    }


    /**
     * Sends nothing to the device; it only sets the back end's m_isPlaybackPauseByUser field.
     */
    public void myPlaybackPause(String deviceDID, boolean flag) {
        if (deviceDID.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().m_isPlaybackPauseByUser = flag;
        } else {
            P2PNewDev.getInstance().m_isPlaybackPauseByUser = flag;
        }
    }

    /**
     * 控制录像回放跳转
     *
     * @param deviceDID
     * @param seekTime
     */
    public void playbackSeek(String deviceDID, String seekTime) {
        // Command 405 carries the seek time string as given.
        if (deviceDID.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().playbackSeek(deviceDID, seekTime);
        } else {
            JSONObject json = new JSONObject();

            try {
                json.accumulate("time", seekTime);
            } catch (Exception e) {
                CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
            }
            String sendStr = json.toString();
            P2PNewDev.getInstance().sendCommand(deviceDID, 405, sendStr.getBytes(),
                    sendStr.length(), DEFAULT_STRING);
        }
    }

    /**
     * 控制关闭录像回放
     *
     * @param deviceDID
     */
    public void playbackClose(String deviceDID, int runType) {
        // Sends an empty object under command 406. The run type goes in the extra argument, as in
        // playbackStart.
        if (deviceDID.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().playbackClose(deviceDID, runType);
        } else {
            JSONObject json = new JSONObject();


            String sendStr = json.toString();
            P2PNewDev.getInstance().sendCommand(deviceDID, 406, sendStr.getBytes(),
                    sendStr.length(), Integer.toString(runType));
        }
    }

    /**
     * 关闭回放声音
     *
     * @param paused
     */
    public void playAudioClose(String deviceDID, String channel, boolean paused) {
        // The non-protocol path calls setAudioMuted on the shared P2PNewDev, so the channel
        // argument is not used there.
        if (deviceDID.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().setPlaybackPaused(deviceDID, channel, paused);
        } else {
            P2PNewDev.getInstance().setAudioMuted(paused);
        }
    }

    /**
     * 快照 返回的数据是byte[]
     *
     * @param channel
     * @param quality
     * @return
     */
    public int snapshot(String deviceDID, String channel, String quality) {
        // Command 500; the image arrives as raw bytes through receiveCmd's snapshot case, not as
        // text.
        JSONObject json = new JSONObject();

        try {
            json.accumulate("channel", channel); // 可选
            json.accumulate("quality", quality); // 可选
        } catch (Exception e) {
            CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
        }

        return P2PNewDev.getInstance().sendCommand(deviceDID, 500, json.toString().getBytes(),
                json.toString().length(), DEFAULT_STRING);
    }

    // 检查设备在线状态，同一设备同时只检查一次
    public void checkStatus(final String deviceDID) {
        // Runs asynchronously on cachedThreadPool and reports the result through a listener rather
        // than a return value.
        Logger.info("checkStatus_", "did:" + deviceDID);
        // A DID already being checked is skipped, so repeated calls queue one task at a time per
        // DID.
        if (!m_didMapStatus.containsKey(deviceDID)) {
            m_didMapStatus.put(deviceDID, 0);
            cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Protocol devices are polled with isDeviceOnline. The result goes to the
                    // by-protocol listener, and the DID is removed from the map whether or not a
                    // listener is set.
                    if (deviceDID.startsWith("p6s---")) {
                        int status = P2PNewDevProtocol.getInstance().isDeviceOnline(deviceDID);
                        if (mSettingListenerByProtocol != null) {
                            mSettingListenerByProtocol.vRetGetDeviceStatus(deviceDID, status);
                        }
                        m_didMapStatus.remove(deviceDID);

                    } else {
                        // A negative connect result is reported as -5000 without checking the
                        // connection.
                        if (connectDevice(deviceDID) < 0) {
                            if (mSettingListener != null) {
                                mSettingListener.vRetGetDeviceStatus(deviceDID,
                                        -5000);
                            }
                        } else {
                            int status = P2PNewDev.getInstance().checkConnection(deviceDID);
                            // 0 is reported without further action. Any other status except -3
                            // also triggers reconnectDev before being reported. For example, -1
                            // reconnects and reports -1, while -3 is only reported.
                            if (0 != status) {
                                // 重新连接
                                if (-3 != status) {
                                    reconnectDev(deviceDID);
                                }
                            }
                            if (mSettingListener != null) {
                                mSettingListener.vRetGetDeviceStatus(deviceDID,
                                        status);
                            }

                        }
                        // 设置返回以后才移除
                        Logger.info("checkStatus_", "remove did:" + deviceDID);
                        // The DID is removed only after the listener call, so a new check for it
                        // cannot start while the previous result is being delivered.
                        m_didMapStatus.remove(deviceDID);
                    }


                }
            });

        }
    }

    /**
     * 获取录像计划
     */
    public int getRecordSchedule(String deviceDID, String ch) {
        // Command 206; the reply reaches retGetRecordSchedule.
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", ch);
        } catch (Exception e) {
            CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
        }
        return P2PNewDev.getInstance().sendCommand(deviceDID, 206, json.toString().getBytes(),
                json.toString().length(), DEFAULT_STRING);
    }

    /**
     * 设置录像计划
     *
     * @param deviceDID
     * @param ch
     * @return
     */
    public int setRecordSchedule(String deviceDID, String ch, String streamtype, String schedule, String... items) {
        // Command 207. The JSON holds channel, streamtype, the optional switch and stream format,
        // and the schedule as a JSON array.
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", ch);
            json.accumulate("streamtype", streamtype);
            // A non-empty items array must hold at least two entries. With just one, the index
            // error is caught and logged, the schedule is not added, and the partial JSON is still
            // sent.
            if (items != null && items.length > 0) {
                json.accumulate("switch", items[0]);
                json.accumulate("streamformat", items[1]);
            }
            JSONArray scheduleJson = new JSONArray();
            // Null or empty schedule text sends an empty array. Text that is not a JSON array
            // throws, so the request goes out without a schedule key.
            if (schedule != null && !"".equals(schedule)) {
                scheduleJson = new JSONArray(schedule);
            }
            json.put("schedule", scheduleJson);
        } catch (Exception e) {
            CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
        }
        return P2PNewDev.getInstance().sendCommand(deviceDID, 207, json.toString().getBytes(),
                json.toString().length(), DEFAULT_STRING);
    }

    /**
     * 获取ircut
     */
    public int getIRcutSetting(String deviceDID, String ch) {
        // Command 208, with the reply on retGetIRcutSetting.
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", ch);
        } catch (Exception e) {
            CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
        }
        return P2PNewDev.getInstance().sendCommand(deviceDID, 208, json.toString().getBytes(),
                json.toString().length(), DEFAULT_STRING);
    }

    /**
     * 设置ircut
     */
    public int setIRcutSetting(String deviceDID, String ch, String mode, String start_time, String stop_time) {
        JSONObject json = new JSONObject();
        try {
            String[] times = null;

            // Both times must be "HH:MM"; for example, "18:30" gives hour "18" and minute "30",
            // and seconds are fixed at "0". A null time or one without a colon throws before
            // anything is added, so "{}" is sent.
            times = start_time.split(":");

            String start_hour = times[0];
            String start_min = times[1];

            String[] times2 = stop_time.split(":");

            String stop_hour = times2[0];
            String stop_min = times2[1];

            json.accumulate("channel", ch);
            json.accumulate("mode", mode);
            json.accumulate("start_hour", start_hour);
            json.accumulate("start_min", start_min);
            json.accumulate("start_sec", "0");
            json.accumulate("stop_hour", stop_hour);
            json.accumulate("stop_min", stop_min);
            json.accumulate("stop_sec", "0");
        } catch (Exception e) {
            CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
        }
        return P2PNewDev.getInstance().sendCommand(deviceDID, 209, json.toString().getBytes(),
                json.toString().length(), DEFAULT_STRING);
    }

    /**
     * 获取sd卡信息
     *
     * @param deviceDID
     */
    public int getSDcardInfo(String deviceDID) {
        // Commands 600, 601 and 602 all send an empty object and differ only in code.
        JSONObject json = new JSONObject();
        return P2PNewDev.getInstance().sendCommand(deviceDID, 600, json.toString().getBytes(), json.toString()
                .length(), DEFAULT_STRING);
    }

    /**
     * 格式化存储盘
     *
     * @param deviceDID
     * @return
     */
    public int formatSDcard(String deviceDID) {
        // Sends command 601 with no parameters and returns sendCommand's code.
        JSONObject json = new JSONObject();
        return P2PNewDev.getInstance().sendCommand(deviceDID, 601, json.toString().getBytes(),
                json.toString().length(), DEFAULT_STRING);
    }

    /**
     * 获取存储盘的格式化进度
     *
     * @param deviceDID
     * @return
     */
    public int getSDcardFormattingProcess(String deviceDID) {
        JSONObject json = new JSONObject();
        // Used to poll formatting progress after formatSDcard; the reply reaches
        // retGetSDcardFormattingProcess.
        return P2PNewDev.getInstance().sendCommand(deviceDID, 602,
                json.toString().getBytes(),
                json.toString().length(), DEFAULT_STRING);
    }


    /**
     * 发送获取版本信息
     *
     * @param deviceDID
     * @return
     */
    public int getFirewareDescList(String deviceDID) {
        JSONObject json = new JSONObject();
        // Command 13; its reply reaches retGetFirewareDescList.
        return P2PNewDev.getInstance().sendCommand(deviceDID, 13, json.toString()
                        .getBytes(),
                json.toString().length(), DEFAULT_STRING);
    }

    /**
     * 发送升级命令
     *
     * @param deviceDID
     * @return
     */
    public int startUpgrade(String deviceDID, String package_md5) {
        // A failure to add the checksum is ignored silently, so "{}" would be sent with command
        // 14.
        JSONObject json = new JSONObject();
        try {
            json.accumulate("package_md5", package_md5);
        } catch (Exception e) {

        }
        return P2PNewDev.getInstance().sendCommand(deviceDID, 14, json.toString().getBytes(),
                json.toString().length(), DEFAULT_STRING);
    }

    /**
     * 在升级的时候，发送停止升级的命令
     *
     * @param deviceDID
     * @return
     */
    public int stopUpgrade(String deviceDID) {
        // Command 15 with an empty object.
        JSONObject json = new JSONObject();
        return P2PNewDev.getInstance().sendCommand(deviceDID, 15, json.toString().getBytes(),
                json.toString().length(), DEFAULT_STRING);
    }

    /**
     * 获取升级进度
     *
     * @param deviceDID
     * @return
     */
    public int getUpgradeStatus(String deviceDID) {
        // Command 16 with no parameters; answers go to getUpgradeStatus on the listener.
        JSONObject json = new JSONObject();
        return P2PNewDev.getInstance().sendCommand(deviceDID, 16, json.toString().getBytes(),
                json.toString().length(), DEFAULT_STRING);
    }

    /**
     * 恢复出厂设置
     *
     * @param deviceDID
     * @return
     */
    public int resumeFactory(String deviceDID) {
        // Command 17 with an empty object; the reply reaches resumeFactory.
        JSONObject json = new JSONObject();
        return P2PNewDev.getInstance().sendCommand(deviceDID, 17, json.toString().getBytes(),
                json.toString().length(), DEFAULT_STRING);
    }


// ======================= 双向语音对讲 ===================================

    /**
     * 启动双向语音对讲
     *
     * @param deviceDID
     */
    public void startTalk(String deviceDID) {
        // The non-protocol request is an empty object under command 104, so no channel is named.
        if (deviceDID.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().startTalk(deviceDID);
        } else {
            JSONObject json = new JSONObject();
            String sendStr = json.toString();
            P2PNewDev.getInstance().sendCommand(deviceDID, 104, sendStr.getBytes(), sendStr.length(), DEFAULT_STRING);
        }
    }

    /**
     * Same command 104 as startTalk with the channel added. The protocol path ignores the channel.
     */
    public void startTalkByChannel(String deviceDID, int ch) {
        if (deviceDID.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().startTalk(deviceDID);
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("channel", String.valueOf(ch));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String sendStr = json.toString();
            P2PNewDev.getInstance().sendCommand(deviceDID, 104, sendStr.getBytes(), sendStr.length(), DEFAULT_STRING);
        }
    }

    /**
     * 双向语音对讲
     *
     * @param deviceDID
     * @param action    (start开始) (stop停止)
     */
    public void speak(String deviceDID, String action) {
        // The protocol path forwards the action string. The other path switches local audio
        // capture before sending command 105.
        if (deviceDID.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().speak(deviceDID, action);
        } else {
            JSONObject json = new JSONObject();
            try {
                json.accumulate("action", action);
            } catch (Exception e) {

            }
            // Only "start" and "stop" change capture; any other action is sent with the capture
            // state left as it was.
            if ("start".equals(action)) {
                P2PNewDev.getInstance().setAudioRecording(true);
            } else if ("stop".equals(action)) {
                P2PNewDev.getInstance().setAudioRecording(false);
            }
            String sendStr = json.toString();
            P2PNewDev.getInstance().sendCommand(deviceDID, 105, sendStr.getBytes(), sendStr.length(), DEFAULT_STRING);
        }
    }

    /**
     * 停止双向语音对讲
     *
     * @param deviceDID
     */
    public void stopTalk(String deviceDID) {
        // Command 106 with an empty object.
        if (deviceDID.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().stopTalk(deviceDID);
        } else {
            JSONObject json = new JSONObject();
            String sendStr = json.toString();
            P2PNewDev.getInstance().sendCommand(deviceDID, 106, sendStr.getBytes(), sendStr.length(), DEFAULT_STRING);
        }
    }

    /**
     * Adds the channel to command 106. The protocol path ignores ch, as startTalkByChannel does.
     */
    public void stopTalkByChannel(String deviceDID, int ch) {
        if (deviceDID.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().stopTalk(deviceDID);
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("channel", String.valueOf(ch));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String sendStr = json.toString();
            P2PNewDev.getInstance().sendCommand(deviceDID, 106, sendStr.getBytes(), sendStr.length(), DEFAULT_STRING);
        }
    }

    /**
     * 获取画面镜像的模式
     *
     * @param deviceDID
     * @param channel
     * @return
     */
    public int getMirrorMode(String deviceDID, String channel) {
        // Command 210; errors while building the JSON are ignored silently.
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
        } catch (Exception e) {

        }
        return P2PNewDev.getInstance().sendCommand(deviceDID, 210, json.toString().getBytes(),
                json.toString().length(), DEFAULT_STRING);
    }

    /**
     * 设置画面镜像的模式
     *
     * @param deviceDID
     * @param channel
     * @param mode
     * @return
     */
    public int setMirrorMode(String deviceDID, String channel, String mode) {
        // Command 211 with channel and mode.
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
            json.accumulate("mode", mode);
        } catch (Exception e) {

        }
        return P2PNewDev.getInstance().sendCommand(deviceDID, 211, json.toString().getBytes(),
                json.toString().length(), DEFAULT_STRING);
    }

    /**
     * 获取邮箱推送信息
     *
     * @param deviceDID
     * @return
     */
    public int getEmailSetting(String deviceDID) {
        // Command 212 with no parameters.
        JSONObject json = new JSONObject();
        return P2PNewDev.getInstance().sendCommand(deviceDID, 212, json.toString().getBytes(),
                json.toString().length(), DEFAULT_STRING);
    }

    /**
     * 邮箱推送设置
     *
     * @param deviceDID
     * @param email
     * @param action
     * @return
     */
    public int setEmailSetting(String deviceDID, String email, String action) {
        // Both arguments must be JSON object text. If either fails to parse, the exception is
        // ignored and fewer keys are sent: "{}" if the email fails, email only if the action
        // fails.
        JSONObject json = new JSONObject();
        try {
            JSONObject emailJson = new JSONObject(email);
            JSONObject actionJson = new JSONObject(action);
            json.accumulate("email", emailJson);
            json.accumulate("action", actionJson);
        } catch (Exception e) {

        }
        return P2PNewDev.getInstance().sendCommand(deviceDID, 213, json.toString().getBytes(),
                json.toString().length(), DEFAULT_STRING);
    }

    /**
     * 进入AP模式
     *
     * @param deviceDID
     * @return
     */
    public int enterAPMode(String deviceDID) {
        // Command 702; the reply reaches enterAPMode on the listener.
        JSONObject json = new JSONObject();
        return P2PNewDev.getInstance().sendCommand(deviceDID, 702, json.toString().getBytes(), json.toString()
                .length(), DEFAULT_STRING);
    }

    /**
     * 获取网卡设置
     *
     * @param deviceDID
     * @return
     */
    public int getNetcfg(String deviceDID) {
        // Both branches return a code. Protocol devices answer through P2PNewDevProtocol instead
        // of command 703.
        if (deviceDID.startsWith("p6s---")) {
            return P2PNewDevProtocol.getInstance().getNetcfg(deviceDID);
        } else {
            JSONObject json = new JSONObject();

            int ret = P2PNewDev.getInstance().sendCommand(deviceDID, 703, json.toString().getBytes(),
                    json.toString().length(), DEFAULT_STRING);
            return ret;
        }

    }

    /**
     * 设置网卡信息
     *
     * @param deviceDID
     * @param netcard   指定设置的网卡
     * @return
     */
    public int setNetcfg(String deviceDID, String netcard) {
        // Uses put rather than accumulate, so the single netcard value is sent with command 704.
        JSONObject json = new JSONObject();
        try {
            json.put("netcard", netcard);
        } catch (Exception e) {

        }
        return P2PNewDev.getInstance().sendCommand(deviceDID, 704, json.toString().getBytes(), json.toString().length(), DEFAULT_STRING);
    }

    /**
     * 获取日志的等级
     *
     * @param deviceDID
     * @param ch
     * @param type
     * @param pageNum
     * @param pageCount
     * @return
     */
    public int message(String deviceDID, String ch, String type, String pageNum, String pageCount) {
        // pageNum is sent under "state" and pageCount under "time", as command 800.
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", ch);
            json.accumulate("type", type);
            json.accumulate("state", pageNum);
            json.accumulate("time", pageCount);
        } catch (Exception e) {

        }
        return P2PNewDev.getInstance().sendCommand(deviceDID, 800, json.toString().getBytes(),
                json.toString().length(), DEFAULT_STRING);
    }

    /**
     * 获取当前设备的wifi 信息
     *
     * @param deviceDID
     * @param mac
     * @return
     */
    public int getWifiInfo(String deviceDID, String mac) {
        // Command 700 keyed by the MAC address.
        JSONObject json = new JSONObject();
        try {
            json.accumulate("mac", mac);
        } catch (Exception e) {

        }
        return P2PNewDev.getInstance().sendCommand(deviceDID, 700, json.toString().getBytes(), json.toString()
                .length(), DEFAULT_STRING);
    }

    /**
     * 设置WiFi信息
     *
     * @param deviceDID
     * @param mac
     * @param ssid
     * @param random
     * @param password
     * @return
     */
    public int setWifiInfo(String deviceDID, String mac, String ssid, String random, String password) {
        // Command 701; the values, password included, are sent as given without encoding.
        JSONObject json = new JSONObject();
        try {
            json.accumulate("mac", mac);
            json.accumulate("ssid", ssid);
            json.accumulate("random", random);
            json.accumulate("password", password);
        } catch (Exception e) {

        }
        return P2PNewDev.getInstance().sendCommand(deviceDID, 701, json.toString().getBytes(), json.toString().length(), DEFAULT_STRING);
    }

    /**
     * 获取设备搜索到的ap列表
     *
     * @param deviceDID
     */
    public void getAPList(String deviceDID) {

        // Command 705 with an empty object; the list arrives through getAPList.
        JSONObject json = new JSONObject();
        String sendStr = json.toString();
        P2PNewDev.getInstance().sendCommand(deviceDID, 705, sendStr.getBytes(), sendStr.length(), DEFAULT_STRING);
    }

    /**
     * 远程重启设备
     *
     * @return
     */
    public int remoteReboot(String deviceDID) {
        // Command 501 with no parameters.
        JSONObject json = new JSONObject();
        return P2PNewDev.getInstance().sendCommand(deviceDID, 501, json.toString().getBytes(), json.toString()
                .length(), DEFAULT_STRING);
    }

    /**
     * Both branches return a result code. The non-protocol path sends command 502 with an empty
     * object.
     */
    public int getNetcardInfo(String deviceDID) {
        if (deviceDID.startsWith("p6s---")) {
            return P2PNewDevProtocol.getInstance().getNetcardInfo(deviceDID);
        } else {
            JSONObject json = new JSONObject();
            return P2PNewDev.getInstance().sendCommand(deviceDID, 502, json.toString().getBytes(), json.toString()
                    .length(), DEFAULT_STRING);
        }
    }

    /**
     * 获取移动侦测参数
     *
     * @param deviceDID
     * @param channel
     * @return
     */
    public int getMotion(String deviceDID, String channel) {
        // Command 214 with the channel.
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
        } catch (Exception e) {

        }
        return P2PNewDev.getInstance().sendCommand(deviceDID, 214, json.toString().getBytes(), json.toString().length(), DEFAULT_STRING);
    }

    /**
     * 设置移动侦测
     *
     * @param channel
     * @param sensitivity
     * @return
     */
    public int setMotion(String deviceDID, String channel, String sensitivity) {
        // Command 215 with channel and sensitivity.
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
            json.accumulate("sensitivity", sensitivity);
        } catch (Exception e) {

        }
        return P2PNewDev.getInstance().sendCommand(deviceDID, 215, json.toString().getBytes(), json.toString().length(), DEFAULT_STRING);
    }

    /**
     * 获取夏令时参数
     *
     * @return
     */
    public int getDST(String deviceDID) {
        // Command 216 with an empty object.
        JSONObject json = new JSONObject();
        return P2PNewDev.getInstance().sendCommand(deviceDID, 216, json.toString().getBytes(), json.toString().length(), DEFAULT_STRING);
    }

    /**
     * 设置夏令时
     *
     * @param begin_month
     * @param begin_week
     * @param begin_week_day
     * @param begin_hour
     * @param begin_minute
     * @param begin_second
     * @param end_month
     * @param end_week
     * @param end_week_day
     * @param end_hour
     * @param end_minute
     * @param end_second
     * @param time_offset
     * @return
     */
    public int setDST(String deviceDID, String begin_month, String begin_week, String begin_week_day, String begin_hour,
                      String begin_minute, String begin_second, String end_month, String end_week, String end_week_day,
                      String end_hour, String end_minute, String end_second, String time_offset) {
        // Each value is sent as given under a key of the same name, except time_offset, which goes
        // under "adjust_minutes". Command 217.
        JSONObject json = new JSONObject();
        try {
            json.accumulate("begin_month", begin_month);
            json.accumulate("begin_week", begin_week);
            json.accumulate("begin_week_day", begin_week_day);
            json.accumulate("begin_hour", begin_hour);
            json.accumulate("begin_minute", begin_minute);
            json.accumulate("begin_second", begin_second);
            json.accumulate("end_month", end_month);
            json.accumulate("end_week", end_week);
            json.accumulate("end_week_day", end_week_day);
            json.accumulate("end_hour", end_hour);
            json.accumulate("end_minute", end_minute);
            json.accumulate("end_second", end_second);
            json.accumulate("adjust_minutes", time_offset);
        } catch (Exception e) {

        }
        return P2PNewDev.getInstance().sendCommand(deviceDID, 217, json.toString().getBytes(), json.toString().length(), DEFAULT_STRING);
    }

    //===============os=======================================================================


    /**
     * 获取OSD参数
     *
     * @param deviceDID
     * @param channel
     * @return
     */
    public int getOSD(String deviceDID, String channel) {
        // Command 220 with the channel.
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);

        } catch (Exception e) {

        }

        return P2PNewDev.getInstance().sendCommand(deviceDID, 220, json.toString().getBytes(),
                json.toString().length(),
                DEFAULT_STRING);
    }


    /**
     * 设置OSD
     *
     * @param deviceDID
     * @param channel
     * @param name_show
     * @param name_text
     * @param name_x
     * @param name_y
     * @param time_show
     * @param time_x
     * @param time_y
     * @return
     */
    public int setOSD(String deviceDID, String channel, String name_show, String name_text, String name_x, String name_y,
                      String time_show, String time_x, String time_y) {
        // Each OSD value gets an "osd_" prefixed key. Command 221.
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
            json.accumulate("osd_name_show", name_show);
            json.accumulate("osd_name_text", name_text);
            json.accumulate("osd_name_x", name_x);
            json.accumulate("osd_name_y", name_y);
            json.accumulate("osd_time_show", time_show);
            json.accumulate("osd_time_x", time_x);
            json.accumulate("osd_time_y", time_y);
        } catch (Exception e) {

        }

        return P2PNewDev.getInstance().sendCommand(deviceDID, 221, json.toString().getBytes(), json.toString().length(), DEFAULT_STRING);
    }

    /**
     * 获取编码参数
     *
     * @param deviceDID
     * @param channel
     * @param which_stream
     * @return
     */
    public int getCodecCfg(String deviceDID, String channel, String which_stream) {
        // Command 218 with channel and stream.
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
            json.accumulate("which_stream", which_stream);
        } catch (Exception e) {

        }
        return P2PNewDev.getInstance().sendCommand(deviceDID, 218, json.toString().getBytes(), json.toString().length(), DEFAULT_STRING);
    }

    /**
     * 设置编码参数
     *
     * @param deviceDID
     * @param channel
     * @param which_stream
     * @param codec
     * @param only_video
     * @param resolution
     * @param fps
     * @param bitrate_type
     * @param picture_quality_when_vbr
     * @param bitrate_when_cbr
     * @return
     */
    public int setCodecCfg(String deviceDID, String channel, String which_stream, String codec, String only_video,
                           String resolution, String fps, String bitrate_type, String picture_quality_when_vbr,
                           String bitrate_when_cbr) {
        // The stream selectors sit at the top level and the encoder values in a nested "video"
        // object. Command 219.
        JSONObject json4 = new JSONObject();
        try {
            json4.accumulate("channel", channel);
            json4.accumulate("which_stream", which_stream);

            JSONObject json3 = new JSONObject();

            json3.accumulate("codec", codec);
            json3.accumulate("only_video", only_video);
            json3.accumulate("resolution", resolution);

            json3.accumulate("fps", fps);
            json3.accumulate("bitrate_type", bitrate_type);
            json3.accumulate("picture_quality_when_vbr", picture_quality_when_vbr);
            json3.accumulate("bitrate_when_cbr", bitrate_when_cbr);

            json4.put("video", json3);

        } catch (Exception e) {

        }

        return P2PNewDev.getInstance().sendCommand(deviceDID, 219, json4.toString().getBytes(), json4
                .toString()
                .length(), DEFAULT_STRING);
    }

    /**
     * 获取提示音设置
     *
     * @param deviceDID
     * @return
     */
    public int getVencPrompt(String deviceDID) {
        // Command 900 with an empty object.
        JSONObject json = new JSONObject();
        int ret = P2PNewDev.getInstance().sendCommand(deviceDID, 900, json.toString().getBytes(),
                json.toString().length(), DEFAULT_STRING);
        return ret;
    }


    /**
     * 设置语音提示
     *
     * @param deviceDID
     * @param vencprompt
     * @return
     */
    public int setVencPrompt(String deviceDID, String vencprompt) {
        // The value goes under "switch", with command 901.
        JSONObject json = new JSONObject();
        try {
            json.accumulate("switch", vencprompt);
        } catch (Exception e) {

        }
        int ret = P2PNewDev.getInstance().sendCommand(deviceDID, 901, json.toString().getBytes(),
                json.toString().length(), DEFAULT_STRING);
        return ret;
    }

    /**
     * Command 903 carries only the random value.
     */
    public int setDeviceUpdate(String deviceDID, String random) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("random", random);
        } catch (Exception e) {

        }
        int ret = P2PNewDev.getInstance().sendCommand(deviceDID, 903, json.toString().getBytes(), json.toString()
                .length(), DEFAULT_STRING);
        return ret;
    }


    /**
     * 获取探头灯开关情况
     *
     * @param deviceDID
     * @return
     */
    public int getLight(String deviceDID) {
        // Command 905 with no parameters.
        JSONObject json = new JSONObject();
        int ret = P2PNewDev.getInstance().sendCommand(deviceDID, 905, json.toString().getBytes(), json.toString()
                .length(), DEFAULT_STRING);
        return ret;
    }

    /**
     * 设置探头灯开关
     *
     * @param deviceDID
     * @param light
     * @return
     */
    public int setLight(String deviceDID, String light) {
        // The value goes under "switch", with command 906.
        JSONObject json = new JSONObject();
        try {
            json.accumulate("switch", light);
        } catch (Exception e) {

        }

        int ret = P2PNewDev.getInstance().sendCommand(deviceDID, 906, json.toString().getBytes(), json.toString()
                .length(), DEFAULT_STRING);
        return ret;
    }

    /**
     * 获取通道列表
     *
     * @param deviceDID
     * @param channel
     */
    public void getChanelList(String deviceDID, String channel) {
        // The send is inside the try, so an error here means nothing goes out, unlike the methods
        // that send after their catch. Command 1100.
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
            String sendStr = json.toString();
            P2PNewDev.getInstance().sendCommand(deviceDID, 1100, sendStr.getBytes(), sendStr.length(), DEFAULT_STRING);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

    }

    /**
     * 配置通道列表
     *
     * @param deviceDID
     * @param channel
     * @param list
     */
    public void setChanelList(String deviceDID, String channel, String list) {
        // The list must be JSON array text; null or empty sends []. A parse failure is logged and
        // nothing is sent, because the send sits inside the try.
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
            JSONArray listJson = new JSONArray();
            if (list != null && !"".equals(list)) {
                listJson = new JSONArray(list);
            }
            json.accumulate("list", listJson);
            P2PNewDev.getInstance().sendCommand(deviceDID, 1101, json.toString().getBytes(), json.toString()
                    .length(), DEFAULT_STRING);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

    }

    /**
     * 检查所有的通道状态
     *
     * @param deviceDID
     * @param channel
     */
    public void getChanelStatusList(String deviceDID, String channel) {
        // Command 1104; a failure while building the JSON skips the send.
        JSONObject json = new JSONObject();
        try {
            json.accumulate("channel", channel);
            P2PNewDev.getInstance().sendCommand(deviceDID, 1104, json.toString().getBytes(), json.toString()
                    .length(), DEFAULT_STRING);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * 获取搜索到的设备列表
     *
     * @param deviceDID
     * @param channel
     * @return
     */
    public int getDetectedDeviceList(String deviceDID, String channel) {
        // Sends an empty object under command 1102 and returns sendCommand's code.
        JSONObject json = new JSONObject();
        int n = P2PNewDev.getInstance().sendCommand(deviceDID, 1102, json.toString().getBytes(), json
                .toString().length(), DEFAULT_STRING);
        return n;
    }

    /**
     * 开启本地录像
     *
     * @param did
     * @param channel
     * @param strFileName
     */
    public void startRecord(String did, int channel, String strFileName) {
        // The non-protocol path records through setPlaybackTarget with the DID, channel and file
        // name.
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().startRecord(did, channel, strFileName);
        } else {
            P2PNewDev.getInstance().setPlaybackTarget(did, channel, strFileName);
        }
    }

    /**
     * 停止录像
     *
     * @param did
     */
    public void stopRecord(String did) {
        // The protocol call takes no DID; the other path calls requestPlaybackStop.
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().stopRecord();
        } else {
            P2PNewDev.getInstance().requestPlaybackStop();
        }
    }

    /**
     * Routes local file playback by DID prefix.
     */
    public void startLocalPalyBack(String did, String fileName) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().startLocalPlayback(did, fileName);
        } else {
            P2PNewDev.getInstance().startLocalPlayback(did, fileName);
        }
    }

    /**
     * Both back ends receive the stop request without a DID.
     */
    public void stopLocalPalyBack(String did) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().requestLocalStop();
        } else {
            P2PNewDev.getInstance().requestStop();
        }
    }

    /**
     * Returns the state code of whichever back end the prefix selects.
     */
    public int isLocalPlaying(String did) {
        if (did.startsWith("p6s---")) {
            return P2PNewDevProtocol.getInstance().getLocalPlayState();
        } else {
            return P2PNewDev.getInstance().getPlaybackState();
        }
    }

    /**
     * The pause flag reaches the back end without the DID.
     */
    public void setLocalPause(String did, boolean isPause) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().setLocalPaused(isPause);
        } else {
            P2PNewDev.getInstance().setPlayPaused(isPause);
        }
    }

    /**
     * Toggles audio of local playback on the selected back end.
     */
    public void setLocalPlayAudio(String did, boolean flag) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().setLocalAudioEnabled(flag);
        } else {
            P2PNewDev.getInstance().setPlaybackAudioEnabled(flag);
        }
    }

    /**
     * Empty DIDs are ignored, as in regAVListener; these listeners receive local playback frames.
     */
    public void regAVListenerPlayBack(String deviceDID, int channel, IAVListener callback) {
        if (!TextUtils.isEmpty(deviceDID)) {
            if (deviceDID.startsWith("p6s---")) {
                P2PNewDevProtocol.getInstance().addLocalAVListener(deviceDID, channel, callback);
            } else {
                P2PNewDev.getInstance().addAVListenerByKey(deviceDID, channel, callback);
            }
        }
    }

    /**
     * Undo with the same DID and channel used in regAVListenerPlayBack.
     */
    public void unregAVListenerPlayBack(String deviceDID, int channel, IAVListener callback) {
        if (!TextUtils.isEmpty(deviceDID)) {
            if (deviceDID.startsWith("p6s---")) {
                P2PNewDevProtocol.getInstance().removeLocalAVListener(deviceDID, channel, callback);
            } else {
                P2PNewDev.getInstance().removeAVListenerByKey(deviceDID, channel, callback);
            }
        }
    }

    /**
     * Protocol DIDs return early. Every other DID gets P2PNewDev's file duration.
     */
    public int getLocalPlayTotolTime(String did, String strFileName) {
        if (did.startsWith("p6s---")) {
            return P2PNewDevProtocol.getInstance().getLocalPlayTotalTime(strFileName);
        }
        return P2PNewDev.getInstance().getFileDuration(strFileName);
    }

    /**
     * Passes the seek time unchanged to the selected back end.
     */
    public void localPlaySeekToTime(String did, int seekTime) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().setLocalSeekTime(seekTime);
        } else {
            P2PNewDev.getInstance().setSeekTime(seekTime);
        }
    }

    /**
     * The non-protocol path calls setPlaybackPaused with the flag.
     */
    public void setlocalPlaySeek(String did, boolean flag) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().setLocalSeeking(flag);
        } else {
            P2PNewDev.getInstance().setPlaybackPaused(flag);
        }
    }


    /**
     * @param did 设备did
     * @param tag 用来进一步区分命令  response
     */
    public void cmd902(final String did, final String http, final String tag) {
        // Protocol devices are reached with real HTTP on port 80 from a pool thread. Other devices
        // get the text tunnelled as command 902, with the reply returned through receiveCmd.
        if (did.startsWith("p6s---")) {
            // Text starting with "GET" becomes an HTTP GET and anything else an HTTP PUT. Text
            // shorter than three characters throws here, before any task is queued.
            if ("GET".equals(http.substring(0, 3))) {
                cachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 解析原始的伪http报文，重新拼装成标准的http get请求报文
                            StringBuilder httpUrl = new StringBuilder(http.length() + 20)
                                    .append("http://").append(did.substring(6, did.indexOf(":")))
                                    .append(":80")
                                    .append(http.substring(4));
                            // A DID with no session gives a NullPointerException, which the catch
                            // logs, so the listener gets no callback.
                            P2PNewDevProtocol.DeviceSession deviceSession = P2PNewDevProtocol.getInstance().devices.get(did);
                            String username = deviceSession.userName;
                            String password = deviceSession.password;
                            HttpClient httpClient = new DefaultHttpClient();
                            HttpGet httpGet = new HttpGet(httpUrl.toString());
                            // basic认证
                            httpGet.addHeader(BasicScheme.authenticate(
                                    new UsernamePasswordCredentials(username, password), "UTF-8", false));
                            // 发送http请求，获取设备的应答报文
                            HttpResponse httpResponse = httpClient.execute(httpGet);
                            int statusCode = httpResponse.getStatusLine().getStatusCode();
                            // The body is read as UTF-8 text, and a minimal status line is put
                            // before it so the listener parses it like the tunnelled 902 replies.
                            String content = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                            // 伪造一个http响应头
                            StringBuilder responseStr = new StringBuilder(content.length() + 20)
                                    .append("HTTP/1.0 ").append(statusCode).append("\n\r\n\r\n").append(content);
                            // Called from the pool thread, so the listener runs off the caller's
                            // thread.
                            mSettingListener.getSetConfigByHttp(did, responseStr.toString(), tag);
                        } catch (Exception e) {
                            Log.e("cmd902", "Exception=" + e.toString());
                        }
                    }
                });
            } else {
                cachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 获取用户密码
                            P2PNewDevProtocol.DeviceSession deviceSession = P2PNewDevProtocol.getInstance().devices.get(did);
                            String username = deviceSession.userName;
                            String password = deviceSession.password;
                            // 拆分请求行与body
                            int n = http.indexOf("\r\n\r\n");
                            // The request must contain a blank line. Four characters are dropped
                            // from the front as the method, and what remains up to the blank line
                            // is appended to the URL. Without a blank line, n is -1, the substring
                            // throws and the error is only logged.
                            String str = http.substring(4, n);
                            StringBuilder httpUrl = new StringBuilder(str.length() + 25)
                                    .append("http://").append(did.substring(6, did.indexOf(":")))
                                    .append(":80")
                                    .append(str);
                            // Everything after the blank line is the PUT body, sent as UTF-8 XML.
                            String bodyStr = http.substring(n + 4);
                            // http PUT请求，body为xml报文
                            HttpClient httpClient = new DefaultHttpClient();
                            HttpPut httpPut = new HttpPut(httpUrl.toString());
                            StringEntity httpEntity = new StringEntity(bodyStr, "UTF-8");
                            // The content type is fixed to XML whatever the body holds.
                            httpPut.addHeader("Content-Type", "text/xml; charset=UTF-8");
                            httpPut.addHeader(BasicScheme.authenticate(
                                    new UsernamePasswordCredentials(username, password), "UTF-8", false));
                            httpPut.setEntity(httpEntity);
                            HttpResponse httpResponse = httpClient.execute(httpPut);
                            int statusCode = httpResponse.getStatusLine().getStatusCode();
                            String content = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                            // 伪造一个http响应头
                            StringBuilder responseStr = new StringBuilder(content.length() + 20)
                                    .append("HTTP/1.0 ").append(statusCode).append("\n\r\n\r\n").append(content);
                            mSettingListener.getSetConfigByHttp(did, responseStr.toString(), tag);
                        } catch (Exception e) {
                            Log.e("cmd902", "Exception=" + e.toString());
                        }
                    }
                });
            }
        } else {
            // The tag must be saved before sending, because receiveCmd reads it when the reply
            // arrives.
            tag_902 = tag;
            // Sends the text under command 902, with its byte length as the payload size.
            P2PNewDev.getInstance().sendCommand(did, 902, http.getBytes(), http.getBytes().length, DEFAULT_STRING);
        }

    }


    /*
            和xml数据一起合成byte[]发送
         */
    public void cmd902(String deviceDID, final String head, byte[] data) {
        // Concatenates the header text and the binary data into one command-902 payload. For
        // example, a 10-byte head and 5 data bytes give a 15-byte buffer with the data starting at
        // offset 10.
        byte[] headBytes = head.getBytes();
        int length = headBytes.length + data.length;
        byte[] bytes = new byte[length];
        System.arraycopy(headBytes, 0, bytes, 0, headBytes.length);
        System.arraycopy(data, 0, bytes, headBytes.length, data.length);
        // Logs the whole payload, binary part included, as a string.
        Logger.warn("dev__", new String(bytes));
        P2PNewDev.getInstance().sendCommand(deviceDID, 902, bytes,
                bytes.length, DEFAULT_STRING);
    }

    /**
     * 开始下载文件
     */
    public void startDownload(String deviceDID, String file_path, String file_type, String file_index, String taskId) {
        // Only non-protocol devices are handled; "p6s---" DIDs send nothing. The task ID goes in
        // sendCommand's extra argument of command 107.
        if (!deviceDID.startsWith("p6s---")) {
            JSONObject json = new JSONObject();
            try {
                json.accumulate("file_path", file_path);
                json.accumulate("file_type", file_type);
                json.accumulate("file_index", file_index);
            } catch (Exception e) {
                CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
            }

            P2PNewDev.getInstance().sendCommand(deviceDID, 107, json.toString().getBytes(), json.toString()
                    .length(), taskId);
        }
    }

    /**
     * 获取下载文件
     */
    public void download(String deviceDID, String task_id, String action) {
        // Command 108 with the task ID and action; protocol DIDs are ignored.
        if (!deviceDID.startsWith("p6s---")) {
            JSONObject json = new JSONObject();
            try {
                json.accumulate("task_id", task_id);
                json.accumulate("action", action);
            } catch (Exception e) {
                CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
            }
            P2PNewDev.getInstance().sendCommand(deviceDID, 108, json.toString().getBytes(), json.toString()
                    .length(), DEFAULT_STRING);
        }
    }

    /**
     * 停止下载文件
     */
    public void stopDownload(String deviceDID, String task_id) {
        // Command 109 ends the task; protocol DIDs are ignored.
        if (!deviceDID.startsWith("p6s---")) {
            JSONObject json = new JSONObject();
            try {
                json.accumulate("task_id", task_id);
            } catch (Exception e) {
                CoreHelper.printLogWithStack(Log.ERROR, TAG, e.toString(), e);
            }
            P2PNewDev.getInstance().sendCommand(deviceDID, 109, json.toString().getBytes(), json.toString()
                    .length(), DEFAULT_STRING);
        }
    }

    /**
     * 注册下载监听器
     *
     * @param deviceDID
     * @param callback
     */
    public void regFileDownloadListener(String deviceDID, IFileDownloadListener callback) {
        // Listeners are kept only for non-protocol devices; other DIDs are ignored without error.
        if (!TextUtils.isEmpty(deviceDID)) {
            if (!deviceDID.startsWith("p6s---")) {
                P2PNewDev.getInstance().addFileDownloadListener(deviceDID, callback);
            }
        }
    }

    /**
     * 解除下载监听器
     *
     * @param deviceDID
     * @param callback
     */
    public void unregFileDownloadListener(String deviceDID, IFileDownloadListener callback) {
        // Mirrors regFileDownloadListener's checks, so removal matches registration.
        if (!TextUtils.isEmpty(deviceDID)) {
            if (!deviceDID.startsWith("p6s---")) {
                P2PNewDev.getInstance().removeFileDownloadListener(deviceDID, callback);
            }
        }
    }


    /**
     * Sets the selected back end's flag to false; closeAudioDecode sets the same flag to true.
     */
    public void openAudioDecode(String did) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().liveStreamActive = false;
        } else {
            P2PNewDev.getInstance().audioMuted = false;
        }
    }

    /**
     * The counterpart of openAudioDecode; it sets liveStreamActive or audioMuted to true.
     */
    public void closeAudioDecode(String did) {
        if (did.startsWith("p6s---")) {
            P2PNewDevProtocol.getInstance().liveStreamActive = true;
        } else {
            P2PNewDev.getInstance().audioMuted = true;
        }
    }


    //============================== 服务端的接口
    public String decodeServerData(String data, String key) {
        // Returns TripleDesCipher.decrypt's result for the server data and the caller's key.
        return TripleDesCipher.decrypt(data, key);
    }


    public void initObsServerIp(String ip) {
        // Stores the address in ObsPlaybackManager's static baseUrl, which every later use of that
        // class shares.
        ObsPlaybackManager.baseUrl = ip;
    }

    public void initObsClient() {
        // Calls fetchObsAuth on the manager singleton.
        ObsPlaybackManager.getInstance().fetchObsAuth();
    }

    public void initMaxMemory(Application pContext) {
        // getMemoryClass gives the app heap limit in megabytes, read only to choose a tier.
        ActivityManager activityManager = (ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);
        ConstantsCore.lMaxMemory = activityManager.getMemoryClass();
        // The memory value read above is replaced by a fixed constant in both branches. For
        // example, a 512 MB class gives 6553600 and 1048576, while a 192 MB class gives 655360 and
        // 102400.
        if (ConstantsCore.lMaxMemory >= 256) {
            // 高内存设备使用较大的帧缓存
            ConstantsCore.lMaxVideoBuff = 6553600L;
            ConstantsCore.lMaxMemory = 1048576L;
        } else {
            ConstantsCore.lMaxVideoBuff = 655360L;
            ConstantsCore.lMaxMemory = 102400L;
        }
    }

    public String getVersion() {
        // Returns a fixed string; nothing else in this class reads it.
        return "1.0.9_200115";
    }
}
