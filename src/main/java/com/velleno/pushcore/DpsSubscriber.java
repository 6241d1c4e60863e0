/*
 * Subscribes or unsubscribes a device ID for push delivery through the NDT library, using one
 * shared instance of the class. updateSubscription chooses a server-ID set and NDT init string
 * from the device ID prefix and re-initialises NDT and SPS through initNdt. It then asks a query
 * server, via querySubscription and queryAll, for a "Subs=" list of subscribe servers, posts the
 * action through sendSubscribeAction and sendCommand, and reports 1001 or 1002 through a Handler
 * message. acquireToken separately fetches a token from DPS into the static token field, which the
 * subscribe command carries as INFO. querySubscription must succeed before sendSubscribeAction,
 * because it fills subsServerString, and queryAll and sendCommand hold sendLock for their whole
 * exchange.
 */
package com.velleno.pushcore;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cs2.sps.SPS_API;
import com.torbemex.ppcs_api.DPS_API;
import com.ndt.ppcs_api.NDT_API;
import com.ndt.ppcs_api.st_NDT_NetInfo;
import com.velleno.util.ZwLog;
import com.velleno.util.codec.DeviceIdCodec;

import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Lazily created single instance; its fields carry the selected servers, the parsed
 * subscribe-server list and the device ID between the query and action steps.
 */
public class DpsSubscriber {
    /**
     * Encoded lookup string, turned into usable text by DeviceIdCodec.decode; the result is the
     * DPS key in acquireToken and the NDT extra info for ZWYZ and GLS device IDs.
     */
    private static final String keyZwyzLookup = "[WJFXFDIP3128642";
    /**
     * Encoded the same way; its decoded form becomes the NDT extra info for IOTB device IDs.
     */
    private static final String keyIotbLookup = "A234[XJPUCOEU567";

    /**
     * Set once by getInstance and returned on every later call.
     */
    private static DpsSubscriber instance;

    /**
     * Empty until acquireToken succeeds; sent as INFO= in the subscribe command and returned to
     * the handler as "sub_token".
     */
    public static String token = "";
    public static String productName = "P6SLite";
    /**
     * Static, so the value chosen by the last updateSubscription call is what initNdt passes to
     * NDT_PPCS_Initialize.
     */
    private static String ndtExtraInfo = "";

    /**
     * The init string initNdt actually uses; updateSubscription overwrites it with one of the
     * three per-prefix strings below.
     */
    private String ndtInitStringDefault = "EBGDEJBJKGJKGGJJEPGNFPEHHBNLCBMDCJFEFPHABJNJLDPBH" + "NBHGIOIGOOMJIPOBNJPPDDILMNGFKHGJMIBJDBJ";
    private String ndtInitStringZwyz = "EBGDEJBJKGJKGGJJEPGNFPEHHBNLCBMDCJFEFPHABJNJLDPBH" + "NBHGIOIGOOMJIPOBNJPPDDILMNGFKHGJMIBJDBJ";
    private String ndtInitStringGls = "EBGAEDBDKJJAGMJDEEGBFDEPHKMLHFIIHEAIBAGHEBJNPFKGG" + "BBCGLPDDGKDNJPFBAILKECCLFNIEICPNNILJHEHNALHBEHDB" + "FHIDHFPILOEBNGAFG";
    private String ndtInitStringIotb = "EEGDFHBLKGJOGCJEFOHCFOFMDBNIDOMEBFGMGCAHGKLKIKMKB" + "OHDAMIPEGMKLLMMCOPENFBAJPKNDAFNKNLHIOEPMLKNBMGOE" + "KDCHOBLIEPPAKHGADAIOEMAHBNAFJGB";

    /**
     * Query-server IDs handed to queryAll; updateSubscription replaces the array with the set that
     * matches the device prefix.
     */
    private String[] serverDids = { "ZWYZ-000003-KMZBM", "ZWYZ-000004-FKZEP", "ZWYZ-000005-TDTUK", "ZWYZ-000006-HZCBL", "ZWYZ-000007-NRLGW", "ZWYZ-000008-NWNJC" };
    private String[] iotServerDids = { "IOTBAA-000003-HDLYX", "IOTBAA-000004-ZZRGJ", "IOTBAA-000005-WYYUC", "IOTBAA-000006-ZMJFF", "IOTBAA-000007-GGWCG", "IOTBAA-000008-MLJWK", "IOTBAA-000009-MKFYV", "IOTBAA-000010-MTDEF" };

    /**
     * Used only when wipnKey is non-empty: it encodes outgoing commands and decodes replies.
     */
    private HexCipher cipher = new HexCipher();
    /**
     * Sent as the CH= field of the subscribe command.
     */
    private long channel = 0;
    /**
     * When non-null and non-empty it must be exactly 16 characters, or queryAll and sendCommand
     * return errInvalidArgument; when null or empty, commands go out as plain bytes and replies
     * land directly in the caller's buffer.
     */
    private String wipnKey = null;
    /**
     * Filled by parseSubsString with the text between "Subs=" and the next "&", and parsed by
     * sendCommand as a count followed by comma-separated server IDs.
     */
    private String subsServerString;
    /**
     * Set to true once a query reply contained a subscribe-server list.
     */
    private boolean subscribed = false;
    /**
     * Held by queryAll and sendCommand around their send and receive steps, so two exchanges on
     * this instance never overlap.
     */
    private Lock sendLock = new ReentrantLock();
    /**
     * Passed unchanged as the mode argument of every NDT send call.
     */
    private int sendMode = 1;
    /**
     * Sent as the AG= field of the subscribe command.
     */
    public String agentType = "FCM";
    /**
     * Set by updateSubscription and used as the DID= field of the subscribe command.
     */
    private String deviceDid = "";
    /**
     * Returned by queryAll and sendCommand when a parameter check fails, before any network call.
     */
    public static final int errInvalidArgument = -1000;

    private DpsSubscriber() {
    }

    /**
     * Double-checked creation: the class-level lock is only taken while no instance exists, and
     * the second null check stops two racing threads from creating two objects.
     */
    public static DpsSubscriber getInstance() {
        if (instance == null) {
            synchronized (DpsSubscriber.class) {
                if (instance == null) {
                    instance = new DpsSubscriber();
                }
            }
        }
        return instance;
    }

    /**
     * Initialises DPS with a fixed server, port and the decoded key, asks for a token into a
     * zeroed 48-byte buffer, keeps the first 32 bytes as the token and deinitialises DPS. On any
     * failure it returns "" and leaves the static token as it was.
     */
    public static String acquireToken() {
        int i32Ret = DPS_API.DPS_Initialize("203.0.113.10", 32750, DeviceIdCodec.decode(keyZwyzLookup), 0);
        if (i32Ret < 0) {
            // A result of -2 is not handled as a failure: execution continues to the token
            // request.
            if (i32Ret == -2) {
            } else {
                ZwLog.info("dev_", "" + String.format("DPS_Initialize fail ret=%d[%s]", i32Ret, i32Ret));
                return "";
            }
        }

        byte[] tokenBuf = new byte[48];

        Arrays.fill(tokenBuf, (byte) 0);

        int ret = DPS_API.DPS_TokenAcquire(tokenBuf, tokenBuf.length);
        if (ret < 0) {
            ZwLog.error("dev_", "DPS_TokenAcquire fail ret = " + ret);
            return "";
        }
        // Only the first 32 of the 48 buffer bytes become the token, converted with the platform
        // default charset.
        token = new String(Arrays.copyOf(tokenBuf, 32));
        ZwLog.error("dev_", "get new token:" + token);
        DPS_API.DPS_DeInitialize();

        return token;
    }

    /**
     * Initialises NDT with the current init string and extra info, waits for a non-zero UTC
     * timestamp, then initialises SPS. Returns the NDT result; 0 and -1 are logged as success, and
     * updateSubscription treats only values below -1 as failure.
     */
    public int initNdt() {
        int i32Ret;
        int waitTimes = 0;
        String ndtInitString;
        String ndtInitInfo;

        ndtInitString = ndtInitStringDefault;
        ndtInitInfo = ndtExtraInfo;

        i32Ret = NDT_API.NDT_PPCS_Initialize(ndtInitString, 0, null, ndtInitInfo);

        // Polls up to 300 times with 10 ms sleeps, about 3 seconds, stopping at the first non-zero
        // timestamp; sendCommand later embeds this timestamp in every command.
        while (waitTimes < 300) {
            long utct = getUtcTimestamp(null);
            if (0 != utct) {
                ZwLog.info("TAG", "UTCT=" + ("0x" + Long.toHexString(utct)));
                break;
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            waitTimes++;
        }

        // Runs whether or not NDT initialisation or the timestamp wait succeeded.
        SPS_API.CS2_SPS_Initialize();

        if ((0 == i32Ret) || (-1 == i32Ret)) {
            ZwLog.info("TAG", "NDT_PPCS_Initialize Success");
        } else {
            ZwLog.info("TAG", "NDT_PPCS_Initialize fail, ret:" + i32Ret + ", 请查看 NDT 错误码");
        }
        return i32Ret;
    }

    /**
     * Synchronized, so one subscription change runs at a time. Every path that gets past initNdt
     * posts exactly one message: 1001 on failure, or 1002 with the token and device ID.
     */
    public synchronized void updateSubscription(Handler mHandler, String did, boolean subscription) {
        deviceDid = did;
        boolean result = subscription;
        // The prefix is the text before the first "-"; for example "IOTBAA-000003-HDLYX" gives
        // "IOTBAA", which matches the IOTB branch, and "ZWGLS-…" matches GLS. If no branch
        // matches, the servers and init strings from the previous call stay in use.
        String type = did.split("-")[0];
        Message msg = mHandler.obtainMessage();
        if (type != null) {
            if (type.contains("ZWYZ")) {
                serverDids = new String[] { "ZWYZ-000003-KMZBM", "ZWYZ-000004-FKZEP", "ZWYZ-000005-TDTUK", "ZWYZ-000006-HZCBL", "ZWYZ-000007-NRLGW", "ZWYZ-000008-NWNJC" };
                ndtInitStringDefault = ndtInitStringZwyz;
                ndtExtraInfo = DeviceIdCodec.decode(keyZwyzLookup);
            } else if (type.contains("GLS")) {
                serverDids = new String[] { "ZWGLS-000003-NKFYH", "ZWGLS-000004-SEJDY", "ZWGLS-000005-YYWRS", "ZWGLS-000006-MFWFU", "ZWGLS-000007-FEHRJ", "ZWGLS-000008-FVHDH" };
                ndtInitStringDefault = ndtInitStringGls;
                ndtExtraInfo = DeviceIdCodec.decode(keyZwyzLookup);
            } else if (type.contains("IOTB")) {
                serverDids = new String[] { "IOTBAA-000003-HDLYX", "IOTBAA-000004-ZZRGJ", "IOTBAA-000005-WYYUC", "IOTBAA-000006-ZMJFF", "IOTBAA-000007-GGWCG", "IOTBAA-000008-MLJWK", "IOTBAA-000009-MKFYV", "IOTBAA-000010-MTDEF" };
                ndtInitStringDefault = ndtInitStringIotb;
                ndtExtraInfo = DeviceIdCodec.decode(keyIotbLookup);
            }
            // NDT and SPS are shut down first so that initNdt starts again with the newly chosen
            // init string and extra info.
            NDT_API.NDT_PPCS_DeInitialize();
            SPS_API.CS2_SPS_DeInitialize();
            int ret = initNdt();
            // -1 counts as a usable initialisation here, matching the success log in initNdt.
            if (ret < -1) {
                msg.what = 1001;
                msg.sendToTarget();
                return;
            }
            // Both actions query first, because querySubscription is what fills subsServerString
            // for sendCommand.
            if (result) {
                int res = querySubscription(did, serverDids);
                if (res != 0) {
                    msg.what = 1001;
                    msg.sendToTarget();
                    return;
                }
                sendSubscribeAction("Subscribe");
            } else {
                int res = querySubscription(did, serverDids);
                if (res != 0) {
                    msg.what = 1001;
                    msg.sendToTarget();
                    return;
                }
                sendSubscribeAction("UnSubscribe");
            }
            // The return value of sendSubscribeAction does not change the outcome: 1002 is posted
            // whenever the query succeeded.
            msg.what = 1002;
            Bundle bundle = new Bundle();
            bundle.putString("sub_token", token);
            bundle.putString("sub_did", did);
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

    /**
     * Checks that the server answered the network hello; otherwise it returns -1 without querying.
     * It then runs queryAll and accepts the reply only when ret is non-negative and the text holds
     * "Subs=" after its first character, followed later by "&". For example,
     * "DID=A&Subs=2,SN-A,SN-B&" is accepted, while a reply without "Subs=" gives -1.
     */
    private int querySubscription(String did, String[] serverDids) {
        byte[] qsResultString;
        int[] sizeResultString = new int[1];

        checkNetworkInfo(sizeResultString);
        if (1 != sizeResultString[0]) {
            return -1;
        }

        qsResultString = new byte[1280];
        Arrays.fill(qsResultString, (byte) 0);

        // In-out size: the capacity goes in, and queryAll or NDT may replace it with the received
        // length.
        sizeResultString[0] = qsResultString.length;

        String qsString;
        int ret = queryAll(did, serverDids, qsResultString, sizeResultString, null, null);
        // The reply is cut at the first zero byte before being read as text.
        qsString = new String(Arrays.copyOf(qsResultString, byteLength(qsResultString)));
        ZwLog.info("sub", "WiPN_QueryAll (" + sizeResultString[0] + " byte): " + qsString);

        if (0 <= ret) {
            if (0 < qsString.indexOf("Subs=") && 0 < qsString.indexOf("&", qsString.indexOf("Subs="))) {
                parseSubsString(qsString);
                ZwLog.info("sub", "WiPN Query SubsString=" + subsServerString);
                this.subscribed = true;
            } else {
                ZwLog.info("sub", "WiPN Query failed:" + qsString);
                ret = -1;
            }
        } else {
            ZwLog.info("sub", "WiPN Query failed:" + ret);
        }
        return ret;
    }

    /**
     * Validates the arguments, builds "DID=<id>&" and encrypts it when wipnKey is set. It sends to
     * query servers in round-robin from a random start until one accepts, then receives with a
     * 3-second timeout. Returns the receive result, or the last send error when no server
     * accepted; the handle is closed after the lock is released.
     */
    public int queryAll(String _IOT_DID, String[] _QS_DID, byte[] _QS_ResultBuf, int[] _QS_BufSize, String _NDT_ByServerString, String _NDT_ByAES128Key) {
        byte[] _WiPN_QueryCmd;
        int _WiPN_QueryCmdSize;
        String _WiPN_QueryCmdStr;
        int offset, r;
        Random rand;
        int handle = -1;

        byte[] byResult;
        int[] sizeRead;
        int sendTo_retry = 0;
        int recvfrom_fNotReady_cnt = 0;
        int handle_NDT = -1;
        byte[] nSent;

        if (null == _IOT_DID || 0 == _IOT_DID.length()) {
            ZwLog.info("sub", "WiPN_QueryAll: " + "Invalid Device DID!!");
            return errInvalidArgument;
        }
        if ((null == _QS_DID) || (0 == _QS_DID.length)) {
            ZwLog.info("sub", "WiPN_QueryAll: " + "Invalid QS DID!!");
            return errInvalidArgument;
        }

        offset = 0;
        // Every entry must be non-null; offset stops at the first null, and a shortfall reports
        // that index.
        while ((offset < _QS_DID.length) && null != _QS_DID[offset]) {
            offset++;
        }
        if (offset != _QS_DID.length) {
            ZwLog.info("sub", "WiPN_QueryAll: " + "_QS_DID[" + offset + "]" + " have no DID!!");
            return errInvalidArgument;
        }

        if (null == _QS_ResultBuf || 0 == _QS_BufSize[0]) {
            ZwLog.info("sub", "WiPN_QueryAll: " + "Invalid QSResultBuf or BufSize!!");
            return errInvalidArgument;
        }

        // A server string must have at least 48 characters and a key exactly 16, and a server
        // string without a key is rejected.
        if (null != _NDT_ByServerString) {
            if (48 > _NDT_ByServerString.length()) {
                ZwLog.info("sub", "WiPN_QueryAll: " + "Invalid NDTByServerString Parameter!!");
                return errInvalidArgument;
            }
        }
        if ((null != _NDT_ByAES128Key) && _NDT_ByAES128Key.length() != 16) {
            ZwLog.info("sub", "WiPN_QueryAll: " + "Invalid NDTByAES128Key Parameter!!");
            return errInvalidArgument;
        }
        if ((null != _NDT_ByServerString) && (null == _NDT_ByAES128Key)) {
            ZwLog.info("sub", "WiPN_QueryAll: " + "NDTByAES128Key is null, " + "Invalid NDTByAES128Key!!");
            return errInvalidArgument;
        }

        _WiPN_QueryCmdStr = "DID=" + _IOT_DID + "&";
        ZwLog.info("sub", "WiPN_QueryAll: " + "QueryCmd: " + _WiPN_QueryCmdStr);

        _WiPN_QueryCmdSize = _WiPN_QueryCmdStr.length();
        // The encoded command is sized 2·length+3, and after encoding its send size is the count
        // of bytes before the first zero.
        _WiPN_QueryCmd = new byte[2 * _WiPN_QueryCmdStr.length() + 3];

        Arrays.fill(_WiPN_QueryCmd, (byte) 0);
        if (null != wipnKey && 0 != wipnKey.length()) {
            ZwLog.info("sub", "WiPN_QueryAll: " + "WiPN_Key=" + wipnKey);
            if (16 != wipnKey.length()) {
                ZwLog.info("sub", "WiPN_QueryAll: " + "Invalid WiPN Key!!");
                return errInvalidArgument;
            }

            cipher.encode(wipnKey.getBytes(), _WiPN_QueryCmdStr.getBytes(), _WiPN_QueryCmd, _WiPN_QueryCmd.length);
            _WiPN_QueryCmdSize = byteLength(_WiPN_QueryCmd);

        } else {
            _WiPN_QueryCmd = _WiPN_QueryCmdStr.getBytes();
        }

        // Per-server marks: 0 means not yet tried, 1 means accepted or given up, and -1 means a
        // -27 failure that gets one more attempt. The extra last slot is pre-set to 1.
        nSent = new byte[_QS_DID.length + 1];
        Arrays.fill(nSent, (byte) 0);
        nSent[_QS_DID.length] = 1;

        rand = new Random();
        rand.setSeed(System.currentTimeMillis());
        // Masking with 0x7FFFFFFF keeps the value non-negative before the modulo. Because the loop
        // increments first, the first server tried is the one after r; for example, with 6 servers
        // and r=4 the order is QS[5], QS[0], QS[1], and so on.
        r = (rand.nextInt() & 0x7FFFFFFF) % _QS_DID.length;

        sendLock.lock();

        try {
            ZwLog.info("sub", "WiPN_QueryAll: " + "get the mutex_SendTo lock!");

            while (true) {
                // A negative handle_NDT means no send has been accepted yet, so this pass runs the
                // send loop; after a -36 reset it runs again over the servers still marked 0.
                if (0 > handle_NDT) {
                    for (offset = 0; offset < _QS_DID.length; offset++) {
                        ++r;
                        r = r % _QS_DID.length;
                        if (1 != nSent[r]) {
                            ZwLog.info("sub", "WiPN_QueryAll: " + "send cmd to QS[" + r + "]=" + _QS_DID[r] + ", cmdSize=" + _WiPN_QueryCmdSize + ", NDT_PPCS_SendTo ...");

                            if (null == _NDT_ByServerString) {
                                handle = NDT_API.NDT_PPCS_SendTo(_QS_DID[r], _WiPN_QueryCmd, _WiPN_QueryCmdSize, sendMode);
                            } else {
                                handle = NDT_API.NDT_PPCS_SendToByServer(_QS_DID[r], _WiPN_QueryCmd, _WiPN_QueryCmdSize, sendMode,
                                        _NDT_ByServerString, _NDT_ByAES128Key);
                            }
                            if (0 <= handle) {
                                nSent[r] = 1;
                                break;
                            }
                            ZwLog.info("sub", "WiPN_QueryAll: " + "send cmd to QS(" + _QS_DID[r] + ") failed: ret=" + handle);
                            // Decrementing offset and r makes the next iteration retry the same
                            // server. -23 is retried up to 5 times (6 attempts in total) before
                            // the server is marked done. -27 gets one retry, after which the -1
                            // mark turns into 1. Any other error moves on, leaving the mark at 0.
                            if (-1 == nSent[r]) {
                                nSent[r] = 1;
                            } else if (-23 == handle) {
                                if (5 > sendTo_retry++) {
                                    --offset;
                                    --r;
                                } else {
                                    nSent[r] = 1;
                                    sendTo_retry = 0;
                                }
                            } else if (-27 == handle) {
                                nSent[r] = -1;
                                --offset;
                                --r;
                                sendTo_retry = 0;
                            }
                        }
                    }
                    // The whole scan ended without an accepted send, so the last error leaves the
                    // loop as the result.
                    if (0 > handle) {
                        break;
                    }
                    handle_NDT = handle;
                    continue;
                }

                byResult = new byte[1280];
                Arrays.fill(byResult, (byte) 0);
                sizeRead = new int[1];
                sizeRead[0] = byResult.length;

                ZwLog.info("sub", "WiPN_QueryAll: " + "send cmd to QS(" + _QS_DID[r] + ") success! " + "Handle=" + handle_NDT + ", NDT_PPCS_RecvFrom set Timeout: " + (3000) + " ms ...");
                // With a key, the reply goes into a scratch buffer to be decoded later; without
                // one, it goes straight into the caller's buffer and size.
                if ((null != wipnKey) && (0 != wipnKey.length())) {
                    handle = NDT_API.NDT_PPCS_RecvFrom(handle_NDT, byResult, sizeRead, 3000);
                } else {
                    handle = NDT_API.NDT_PPCS_RecvFrom(handle_NDT, _QS_ResultBuf, _QS_BufSize, 3000);
                }
                if (0 > handle) {
                    ZwLog.info("sub", "WiPN_QueryAll: " + "NDT_PPCS_RecvFrom: QS[" + r + "]=" + _QS_DID[r] + ", ret=" + handle);

                    // The counter lets these codes retry only once: the first failure sees 0 and
                    // continues, and the second sees 1 and falls through to the final break with
                    // that error.
                    if ((-27 == handle) || (-29 == handle) || (-3 == handle)) {
                        // receive once more on the same handle
                        if (1 != recvfrom_fNotReady_cnt++) {
                            continue;
                        }
                    } else if (-36 == handle) {
                        // drop the handle and send again to a server not tried yet
                        NDT_API.NDT_PPCS_CloseHandle(handle_NDT);
                        ZwLog.info("sub", "WiPN_QueryAll: " + "NDT_PPCS_CloseHandle(" + handle_NDT + ")!" + " retry to send ...");
                        // If every server is already marked 1, the send loop sends nothing, handle
                        // keeps -36 and the next break returns it.
                        handle_NDT = -1;
                        continue;
                    }

                } else {
                    // success to recv

                    if ((null != wipnKey) && (0 != wipnKey.length())) {
                        // The decoded reply replaces the caller's buffer, and its size becomes the
                        // count of bytes before the first zero.
                        cipher.decode(wipnKey.getBytes(), byResult, _QS_ResultBuf, _QS_BufSize[0]);
                        _QS_BufSize[0] = byteLength(_QS_ResultBuf);
                    }

                    ZwLog.info("sub", "WiPN_QueryAll: " + "From Server(Handle=" + handle_NDT + ",QS[" + offset + "]=" + _QS_DID[offset] + ",Size=" + _QS_BufSize[0] + "):" + bytesToString(_QS_ResultBuf));
                }
                break;
            }

        } finally {
            sendLock.unlock();
            ZwLog.info("sub", "WiPN_QueryAll: " + "release the mutex_SendTo lock!");
        }
        // Runs outside the lock, so closing the handle never holds up other exchanges.
        if (0 <= handle_NDT) {
            NDT_API.NDT_PPCS_CloseHandle(handle_NDT);
            ZwLog.info("sub", "WiPN_QueryAll: " + "NDT_PPCS_CloseHandle" + "(" + handle_NDT + ") done!");
        }
        return handle;
    }

    /**
     * Builds "DID=<id>&CH=<n>&AG=<agent>&APP=<name>&INFO=<token>&ACT=<action>&" and sends it to
     * the subscribe servers up to 3 times. Only -36 and -3 lead to another attempt. A non-negative
     * result whose reply lacks "OK" returns -1; otherwise the last sendCommand result is returned.
     */
    public int sendSubscribeAction(String action) {
        int result = -1;
        String actionString = "DID=" + deviceDid + "&CH=" + channel + "&AG=" + agentType + "&APP=" + productName + "&INFO=" + token + "&ACT=" + action + "&";
        boolean doSubscribe = action.equals("Subscribe");
        byte[] subResult = new byte[128];
        int[] subRetSize = new int[1];
        for (int i = 0; i < 3; i++) {
            // The size is reset before each attempt because a previous receive may have lowered
            // it.
            subRetSize[0] = subResult.length;
            result = sendCommand(subsServerString, actionString, subResult, subRetSize, null, null, null);
            if (0 > result) {
                ZwLog.info("sub", deviceDid + ", CH:" + channel + " " + action + " failed:" + result);
                if ((-36 != result) && (-3 != result)) {
                    break;
                }
            } else {
                String actionResult = bytesToString(subResult);
                ZwLog.info("sub", "WiPN " + action + ": DID:" + deviceDid + ", CH:" + channel + ", " + actionResult);
                if (!actionResult.contains("OK")) {
                    ZwLog.error("dev", deviceDid + ", CH:" + channel + ", " + action + " failed:" + actionResult);
                    return -1;
                }
                ZwLog.error("dev", deviceDid + ", CH:" + channel + ", " + action + " OK");
                break;
            }
        }
        return result;
    }

    /**
     * Parses the subscribe-server list and adds a fresh UTCT field to the command. It tries the
     * listed servers in order until one accepts the send, then receives once with a 6-second
     * timeout. Returns the receive result, or the send error when no server accepted.
     */
    public int sendCommand(String _WiPN_ServerDIDString, String _WiPN_Cmd, byte[] _ResultBuf, int[] _BufSize, String _CmdString, String _NDT_ByServerString, String _NDT_ByAES128Key) {
        byte[] _WiPN_SendToCmd;
        int _WiPN_SendToCmdSize;
        String _WiPN_SendToCmdStr;
        int offset, _NumOfSN, x, handle = -1;
        String[] _SNDidArray;
        byte[] nSentToSN;

        byte[] byResult;
        int[] sizeRead;
        int sendTo_retry = 0;
        int handle_NDT = -1;
        int handle_return = -1;

        if ((null == _WiPN_ServerDIDString) || (0 == _WiPN_ServerDIDString.length())) {
            ZwLog.info("sub", "WiPN_API_Send: " + "Invalid ServerDIDString!!");
            return errInvalidArgument;
        }
        if ((null == _WiPN_Cmd) || (0 == _WiPN_Cmd.length())) {
            ZwLog.info("sub", "WiPN_API_Send: " + "Invalid Cmd!!");
            return errInvalidArgument;
        }
        if ((null == _ResultBuf) || (0 == _BufSize[0])) {
            ZwLog.info("sub", "WiPN_API_Send: " + "Invalid ResultBuf or BufSize!!");
            return errInvalidArgument;
        }
        if (null != _NDT_ByServerString) {
            if (48 > _NDT_ByServerString.length()) {
                ZwLog.info("sub", "WiPN_API_Send: " + "Invalid NDTByServerString Parameter!!");
                return errInvalidArgument;
            }
        }
        if ((null != _NDT_ByAES128Key) && _NDT_ByAES128Key.length() != 16) {
            ZwLog.info("sub", "WiPN_API_Send: " + "Invalid NDTByAES128Key Parameter!!");
            return errInvalidArgument;
        }
        if ((null != _NDT_ByServerString) && (null == _NDT_ByAES128Key)) {
            ZwLog.info("sub", "WiPN_API_Send: " + "NDTByAES128Key is null, " + "Invalid NDTByAES128Key!!");
            return errInvalidArgument;
        }
        // The count runs from just after the first "=" (or from index 0 if there is none) up to
        // the first comma. For example, "2,SN-A,SN-B" gives x=1, numStart=0, count 2 and the IDs
        // {SN-A, SN-B}.
        x = _WiPN_ServerDIDString.indexOf(",");
        int numStart = _WiPN_ServerDIDString.indexOf("=") + 1;
        if (x < 0 || numStart > x) {
            ZwLog.info("sub", "WiPN_API_Send: " + "Invalid ServerDIDString!!");
            return errInvalidArgument;
        }
        try {
            _NumOfSN = Integer.valueOf(_WiPN_ServerDIDString.substring(numStart, x).trim());
        } catch (NumberFormatException e) {
            ZwLog.info("sub", "WiPN_API_Send: " + "Invalid ServerDIDString!!");
            return errInvalidArgument;
        }
        _SNDidArray = _WiPN_ServerDIDString.substring(x + 1).split(",");
        // The count may be smaller than the number of listed IDs, and the extra IDs are never
        // tried. A count of 0 skips the send loop, so -1 is returned.
        if (_NumOfSN < 0 || _NumOfSN > _SNDidArray.length) {
            ZwLog.info("sub", "WiPN_API_Send: " + "Invalid ServerDIDString!!");
            return errInvalidArgument;
        }

        // Same marks as in queryAll: 0 not tried, 1 done, -1 one retry left after -27. The extra
        // slot is pre-set to 1.
        nSentToSN = new byte[_NumOfSN + 1];
        Arrays.fill(nSentToSN, (byte) 0);
        nSentToSN[_NumOfSN] = 1;

        sendLock.lock();
        try {
            ZwLog.info("sub", "WiPN_API_Send: " + "get the mutex_SendTo lock!");
            for (offset = 0; offset < _NumOfSN; offset++) {
                if (1 != nSentToSN[offset]) {
                    // The command is rebuilt for each attempt so that each one carries the current
                    // timestamp as lowercase hex after "0x".
                    _WiPN_SendToCmdStr = _WiPN_Cmd + "UTCT=" + ("0x" + Long.toHexString(getUtcTimestamp(null))) + "&";
                    ZwLog.info("sub", "WiPN_API_Send: " + _WiPN_SendToCmdStr);

                    _WiPN_SendToCmdSize = _WiPN_SendToCmdStr.length();
                    _WiPN_SendToCmd = new byte[2 * _WiPN_SendToCmdStr.length() + 3];
                    Arrays.fill(_WiPN_SendToCmd, (byte) 0);
                    if ((null != wipnKey) && (0 != wipnKey.length())) {
                        ZwLog.info("sub", "WiPN_API_Send: " + "WiPN_Key=" + wipnKey);
                        if (16 != wipnKey.length()) {
                            ZwLog.info("sub", "WiPN_API_Send: " + "Invalid WiPN Key!!");
                            return errInvalidArgument;
                        }
                        cipher.encode(wipnKey.getBytes(), _WiPN_SendToCmdStr.getBytes(), _WiPN_SendToCmd, _WiPN_SendToCmd.length);
                        _WiPN_SendToCmdSize = byteLength(_WiPN_SendToCmd);
                    } else {
                        _WiPN_SendToCmd = _WiPN_SendToCmdStr.getBytes();
                    }
                    ZwLog.info("sub", "WiPN_API_Send: " + "send cmd to SN[" + offset + "]=" + _SNDidArray[offset] + ", cmdSize=" + _WiPN_SendToCmdSize + ", NDT_PPCS_SendTo ...");
                    if (null == _NDT_ByServerString) {
                        handle = NDT_API.NDT_PPCS_SendTo(_SNDidArray[offset], _WiPN_SendToCmd, _WiPN_SendToCmdSize, sendMode);
                    } else {
                        handle = NDT_API.NDT_PPCS_SendToByServer(_SNDidArray[offset], _WiPN_SendToCmd, _WiPN_SendToCmdSize, sendMode,
                                _NDT_ByServerString, _NDT_ByAES128Key);
                    }
                    if (0 <= handle) {
                        nSentToSN[offset] = 1;
                        break;
                    }
                    ZwLog.info("sub", "WiPN_API_Send: " + "send cmd to SN[" + offset + "]=" + _SNDidArray[offset] + " failed: ret=" + handle);
                    // The retry rules match queryAll: -23 keeps the same server for up to 5
                    // retries, -27 allows one more try and other errors move to the next server.
                    // Only offset is stepped back, since servers are visited in list order.
                    if (-1 == nSentToSN[offset]) {
                        nSentToSN[offset] = 1;
                    } else if (-23 == handle) {
                        if (5 > sendTo_retry++) {
                            --offset;
                        } else {
                            nSentToSN[offset] = 1;
                            sendTo_retry = 0;
                        }
                    } else if (-27 == handle) {
                        nSentToSN[offset] = -1;
                        --offset;
                        sendTo_retry = 0;
                    }
                }
            }

            // A non-negative handle here means a server accepted the command. Otherwise the method
            // returns the error at once, and the finally block still releases the lock.
            if (0 <= handle) {
                handle_NDT = handle;

                byResult = new byte[1280];
                Arrays.fill(byResult, (byte) 0);
                sizeRead = new int[1];
                sizeRead[0] = byResult.length;

                ZwLog.info("sub", "WiPN_API_Send: " + "send cmd to SN[" + offset + "]=" + _SNDidArray[offset] + " success! " + "Handle=" + handle_NDT + ", NDT_PPCS_RecvFrom set Timeout:" + (6000) + " ms ...");

                if ((null != wipnKey) && (0 != wipnKey.length())) {
                    handle = NDT_API.NDT_PPCS_RecvFrom(handle_NDT, byResult, sizeRead, 6000);
                } else {
                    handle = NDT_API.NDT_PPCS_RecvFrom(handle_NDT, _ResultBuf, _BufSize, 6000);
                }
                if (0 > handle) {
                    ZwLog.info("sub", "WiPN_API_Send: " + "NDT_PPCS_RecvFrom: SN[" + offset + "]=" + _SNDidArray[offset] + ", ret=" + handle);
                } else {
                    if ((null != wipnKey) && (0 != wipnKey.length())) {
                        cipher.decode(wipnKey.getBytes(), byResult, _ResultBuf, _BufSize[0]);
                        _BufSize[0] = byteLength(_ResultBuf);
                    }
                    ZwLog.info("sub", "WiPN_API_Send: " + "From Server(Handle=" + handle_NDT + ",SN[" + offset + "]=" + _SNDidArray[offset] + ",Size=" + _BufSize[0] + "):" + bytesToString(_ResultBuf));
                }
                // The receive result is kept separately, so it can be returned after the send
                // handle is closed.
                handle_return = handle;
            } else {
                return handle;
            }

        } finally {
            sendLock.unlock();
            ZwLog.info("sub", "WiPN_API_Send: " + "release the mutex_SendTo lock!");
        }

        if (0 <= handle_NDT) {
            NDT_API.NDT_PPCS_CloseHandle(handle_NDT);
            ZwLog.info("sub", "WiPN_API_Send: " + "NDT_PPCS_CloseHandle" + "(" + handle_NDT + ") done!");
            return handle_return;
        }

        return handle;
    }

    /**
     * Runs NDT network detection with a 3-second timeout, logs the LAN and WAN addresses, and
     * writes the server hello flag into slot 0 of the array. querySubscription proceeds only when
     * that flag is 1.
     */
    public void checkNetworkInfo(int[] _ServerHelloAck) {
        st_NDT_NetInfo NetInfo;

        ZwLog.info("sub", "------------------ NDT_NetInfo:-------------------");
        NetInfo = new st_NDT_NetInfo();
        NDT_API.NDT_PPCS_NetworkDetect(NetInfo, 3000);
        ZwLog.info("sub", "My Lan IP:" + NetInfo.getLanIP() + ",Port=" + NetInfo.getLanPort());
        ZwLog.info("sub", "My Wan IP:" + NetInfo.getWanIP() + ",Port=" + NetInfo.getWanPort());
        ZwLog.info("sub", "Server Hello Ack: " + ((1 == NetInfo.bServerHelloAck ? "Yes" : "No")));
        _ServerHelloAck[0] = NetInfo.bServerHelloAck;
        if (0 == NetInfo.bServerHelloAck) {
            ZwLog.info("sub", "*** Warning!! CS didn't response!!");
        }

        ZwLog.info("sub", "--------------------------------------------------");
    }

    /**
     * Keeps the text between the first "Subs=" and the first "&" after it. For example,
     * "DID=A&Subs=2,SN-A,SN-B&X=1&" gives "2,SN-A,SN-B". Callers must make sure both markers are
     * present; querySubscription checks this first.
     */
    public void parseSubsString(String _QSResultString) {
        String sResultStringRight;
        if (null == _QSResultString || 0 == _QSResultString.length()) {
            ZwLog.info("sub", "in getSubsString: Invalid QSResultString parameter!!");
            return;
        }
        sResultStringRight = _QSResultString.substring(_QSResultString.indexOf("Subs="));
        // indexOf("Subs=") is 0 in the trimmed string, so +5 skips exactly the marker, and the
        // first "&" found is the one after it.
        this.subsServerString = sResultStringRight.substring(sResultStringRight.indexOf("Subs=") + 5, sResultStringRight.indexOf("&"));
        ZwLog.info("sub", "SubscribeServerString=" + subsServerString);
    }

    /**
     * Reads the NDT API version string, skips the four "UTCT" characters and the three after them,
     * and parses the next 8 characters as hex. The value is also written to Times[0] when an array
     * is given, and initNdt waits until it is non-zero.
     */
    public static long getUtcTimestamp(long[] Times) {
        String APIVersion = NDT_API.NDT_PPCS_GetAPIVersion(null);
        int index = APIVersion.indexOf("UTCT") + 7;
        String utcTmieHex = APIVersion.substring(index, index + 8);
        long timestamp = Long.parseLong(utcTmieHex, 16);
        if (Times != null) {
            Times[0] = timestamp;
        }
        return timestamp;
    }

    /**
     * Counts the bytes before the first zero, or the whole length if there is none; null or empty
     * gives 0. For example, {0x41, 0x42, 0, 0x43} gives 2.
     */
    public static int byteLength(byte[] _Bytes) {
        int i = 0;
        if ((null == _Bytes) || (0 == _Bytes.length)) {
            return 0;
        }
        while (i < _Bytes.length) {
            if (_Bytes[i] != 0) {
                i++;
            } else {
                return i;
            }
        }
        return i;
    }

    /**
     * Decodes the bytes before the first zero as UTF-8, and returns null only if decoding throws.
     */
    public static String bytesToString(byte[] _Bytes) {
        int i;
        for (i = 0; i < _Bytes.length; i++) {
            if (_Bytes[i] == 0) {
                break;
            }
        }
        // without a terminating zero the whole buffer is used

        try {
            return new String(_Bytes, 0, i, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
