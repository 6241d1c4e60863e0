/*
 * Subscribes or unsubscribes a device for push notifications by talking to servers through the
 * NDT_API library. updateSubscription drives the flow. It first calls querySubscribe, which uses
 * queryAll to ask the servers in queryServers about the device and stores the reply's "Subs="
 * value in serverDidList. It then calls sendRequest, which builds a JSON command with
 * buildRequestJson and passes it, with serverDidList, to sendCommand. queryAll, sendCommand and
 * selectFastest each deinitialize and reinitialize NDT, hold the shared static sendToLock around
 * their send and receive steps, close any handle they got and deinitialize again. Results travel
 * as int codes, which describeError turns into names for the logs.
 */
package com.velleno.pushcore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cs2.sps.SPS_API;
import com.ndt.ppcs_api.NDT_API;
import com.ndt.ppcs_api.st_NDT_NetInfo;
import com.velleno.util.ZwLog;
import com.velleno.util.codec.DeviceIdCodec;

import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FcmSubscriber {

    /**
     * Returned by every parameter check and by the parse and reply-format checks. Being below -99,
     * describeError names it WiPN_ERROR_InvalidParameter.
     */
    public static int errorCode = -1000;
    /**
     * appName, pushAgent and subToken go into every request built by buildRequestJson as APPName,
     * AG and Token.
     */
    public static String appName = "P6SLite";
    public static String pushAgent = "FCM";
    /**
     * Empty until a caller sets it. Besides the Token field, it is copied into the success Bundle
     * under "sub_token".
     */
    public static String subToken = "";

    /**
     * Passed unchanged as the init string of NDT_PPCS_Initialize in initNdt.
     */
    public static String ndtInitString = "EEGDFHBBKBIFGCJPFFHAFPEFGNNKHKNCHCFNBHDIACJHLNKJDKAOCHPPGALCICLFAKNAKDDMOGNGBADO";
    /**
     * Not passed as it stands: initNdt runs it through DeviceIdCodec.decode and gives the result
     * to NDT_PPCS_Initialize as its key argument.
     */
    public static String ndtEncodedKey ="DT3`BjQO`312923t";



    public static boolean isEnabled = true;
    private static FcmSubscriber instance;
    /**
     * Every Subscribe and UnSubscribe request built from updateSubscription carries this value as
     * its CH field.
     */
    private static int defaultChannel = 10000; // channel number sent with subscribe requests



    private static Context appContext;
    private  static final Lock dispatchLock = new ReentrantLock(true);
    // mode passed to NDT_PPCS_SendTo / NDT_PPCS_SendToByServer
    public static int sendMode = 1;





    /**
     * Shared by queryAll, sendCommand and selectFastest across all threads. Each holds it for its
     * whole send and receive phase and releases it in a finally block, so only one exchange runs
     * at a time. It is a ReentrantLock without the fair flag, unlike dispatchLock.
     */
    public static Lock sendToLock = new ReentrantLock();

    private String spsKey = "CS2_AiPN__SPSKEY";


    /**
     * querySubscribe passes this list as cSDIDs to queryAll. queryAll starts at a random entry and
     * walks the list circularly. A null entry would make queryAll reject the whole call.
     */
    private final String[] queryServers = {
                  "AIPN-000003-WBLRK",
                  "AIPN-000004-YZTTH",
                  "AIPN-000005-FPCMT",
                  "AIPN-000006-UGBLW",
                  "AIPN-000007-DDFGM",
                  "AIPN-000008-CYTKR",
                   "AIPN-000009-UCWJJ",
                   "AIPN-000010-DNWBL",
            "AIPN-000011-ENGMG",
            "AIPN-000012-UYYZK",


    };

    /**
     * Written by querySubscribe, from the "Subs=" value of a query reply, or by selectFastest as
     * "NN,did1,did2,...". It is read by sendRequest as sendCommand's dstServerStr. That means
     * querySubscribe or selectFastest must succeed before sendRequest is called, and
     * updateSubscription ensures this order.
     */
    private String serverDidList;


    /**
     * Private so that instances come only from getInstance.
     */
    private FcmSubscriber() {

    }


    /**
     * Creates the single instance lazily, checking it again under the class monitor so that two
     * threads racing on the first call build only one object.
     */
    public static FcmSubscriber getInstance() {
        if (instance == null) {
            synchronized (FcmSubscriber.class) {
                if (instance == null) {
                    instance = new FcmSubscriber();
                }
            }
        }
        return instance;
    }




    /**
     * Looks up the push servers of the device, then subscribes or unsubscribes it.
     * The handler gets what=1001 on failure and what=1002 on success.
     *
     * @param did device id
     * @param subType true to subscribe, false to unsubscribe
     * @param subKey subscription key sent with the request
     */
    public synchronized void updateSubscription(Handler handler,String did,boolean subType,String subKey) {
        // The Message is bound to the caller's handler. Every path below sends it exactly once,
        // with what set to 1001 or 1002.
        Message message = handler.obtainMessage();
        // Clears any earlier NDT state before initNdt. initNdt treats 0 and -1, the
        // already-initialized code, as usable, so only codes below -1 abort here.
        NDT_API.NDT_PPCS_DeInitialize();
        int ret = initNdt();
        if (ret < -1) {
             message.what = 1001;
             message.sendToTarget();
             return;

        }

        // Both branches query first, because sendRequest reads serverDidList, which querySubscribe
        // fills. querySubscribe passes on queryAll's non-negative result, and only exactly 0 lets
        // the request go ahead.
        if (subType) {
            ret = querySubscribe(did);
            if (ret != 0) {
                 message.what = 1001;
                 message.sendToTarget();
                return;

            }

            // sendRequest returns either sendCommand's negative error or the RET field of the
            // server's JSON reply. Only a RET of 1 counts as a subscribe success.
            ret = sendRequest("Subscribe", did, defaultChannel, subKey);
            if (ret != 1 ) {
                 message.what = 1001;
                 message.sendToTarget();
                return;

            }

        } else {
            ret = querySubscribe(did);
            if (ret != 0) {
                 message.what = 1001;
                 message.sendToTarget();
                return;
            }
             // For unsubscribe, -113 is accepted as well as 1. Every other result, including
             // negative send errors, reports 1001.
             ret = sendRequest("UnSubscribe", did, defaultChannel, subKey);
            if (ret != 1 && ret != -113) {
                 message.what = 1001;
                 message.sendToTarget();
                return;

            }
        }

        // On success the Bundle echoes the token, device id and key that were used, under the keys
        // "sub_token", "sub_did" and "sub_subKey".
        message.what = 1002;
        Bundle bundle = new Bundle();
        bundle.putString("sub_token",subToken);
        bundle.putString("sub_did",did);
        bundle.putString("sub_subKey",subKey);
        message.setData(bundle);
        message.sendToTarget();


    }
    public void initSpsApi() {
        SPS_API.CS2_SPS_Initialize();
    }
    /**
     * Returns the raw NDT_PPCS_Initialize code. Both 0 and -1 log as OK. updateSubscription,
     * queryAll and sendCommand fail only on codes below -1, while selectFastest stops on any
     * negative code.
     */
    public static  int initNdt() {
        ZwLog.d("sub", "NDT_PPCS_Initialize(<initString>,0,null,<key>) ...");
        // The key is decoded from ndtEncodedKey on every call. The third argument is passed as
        // null.
        int ret = NDT_API.NDT_PPCS_Initialize(ndtInitString, 0,null, DeviceIdCodec.decode(ndtEncodedKey));
        if (ret < -1) {
            ZwLog.d("dev_",String.format("NDT_PPCS_Initialize fail ret=%d[%s]", ret, describeError(ret)));

        }
        if (ret == 0 || ret == -1) {
            ZwLog.d("sub", "NDT_PPCS_Initialize OK:" + ret);
        } else {
            ZwLog.d("sub", "NDT_PPCS_Initialize failed:" + ret);
        }
        return ret;
    }


    /**
     * The return code is only logged, so callers go on whether or not deinitialization succeeded.
     */
    private static void deinitNdt() {
        ZwLog.d("sub","NDT_PPCS_DeInitialize() ...");
        int ret = NDT_API.NDT_PPCS_DeInitialize();
        if (ret == 0) {
            ZwLog.d("sub","NDT_PPCS_DeInitialize done! ret=" + ret);
        }
    }

    /**
     * Decodes bytes up to the first zero as UTF-8, for log lines only. With no zero byte the
     * length stays -1, the String constructor throws, the exception is caught and printed, and
     * null is returned.
     */
    private static String bytesToString(byte[] bytes)
    {
        String strPlainText = null;

        int index = -1;
        for(int i = 0; i < bytes.length; i++){
            if(bytes[i] == 0){
                index = i;
                break;
            }
        }

        try{
            strPlainText = new String(bytes, 0,index, "UTF-8");
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return strPlainText;
    }

    /**
     * Sends "DID=<extDid>&" to query servers, one at a time, until one answers, and receives the
     * reply into resultBuf. bufSize[0] holds the capacity on entry and is passed to
     * NDT_PPCS_RecvFrom, whose log reports it as the reply size. ndtByServerString selects
     * NDT_PPCS_SendToByServer over NDT_PPCS_SendTo. It returns the last RecvFrom or send code,
     * where non-negative means a reply arrived, or errorCode for bad arguments.
     */
    public static int queryAll(String extDid,String[] cSDIDs, byte[] resultBuf, int[] bufSize,String ndtByServerString, String ndtByAES128String) {
        int ret  = 0;

        if(extDid  == null || extDid.length() == 0) {
            ZwLog.d("sub","WiPN_QueryAll: Invalid Device DID!!");
            return errorCode;

        }
        if(cSDIDs  == null || cSDIDs.length == 0) {
            ZwLog.d("sub","WiPN_QueryAll: Invalid QS DID!!");
            return errorCode;

        }

        // Scans for the first null entry. Stopping before the end means a server id is missing, so
        // the call is rejected.
        int i = 0;
        for (i = 0; i < cSDIDs.length;i++) {
            if (cSDIDs[i] == null) {
                break;
            }

        }
        if (i != cSDIDs.length) {
            ZwLog.d("sub","WiPN_QueryAll: _QS_DID[" + i + "] have no DID!!");
            return errorCode;

        }
        if(resultBuf == null || bufSize[0] ==0 ) {
            ZwLog.d("sub","WiPN_QueryAll: Invalid QSResultBuf or BufSize!!");
            return errorCode;

        }
        // A server string must have at least 48 characters and the AES key exactly 16. A server
        // string needs a key, but a key alone is accepted and then plain SendTo is used.
        if(null != ndtByServerString && 48 > ndtByServerString.length()) {
            ZwLog.d("sub","WiPN_QueryAll: Invalid NDTByServerString Parameter!!");
            return errorCode;

        }
        if(null != ndtByAES128String && 16 != ndtByAES128String.length()) {
            ZwLog.d("sub","WiPN_QueryAll: Invalid NDTByAES128Key Parameter!!");
            return errorCode;

        }
        if(null != ndtByServerString && null == ndtByAES128String) {
            ZwLog.d("sub","WiPN_QueryAll: NDTByAES128Key is null, Invalid NDTByAES128Key!!");
            return errorCode;

        }

        // Reinitializes so the exchange starts from fresh NDT state. deinitNdt at the end undoes
        // this, so NDT is not left initialized after the call.
        deinitNdt();

        ret = initNdt();
        if(-1 > ret) {
            ZwLog.d("sub","WiPN_QueryAll: NDT_PPCS_Initialize failed: ret=" + ret);
            return ret;

        }


        //compose query command
        String _StrCmd = "DID=" + extDid + "&";
        ZwLog.d("sub","WiPN_QueryAll: QueryCmd: " + _StrCmd );
        // The character count is used as the byte length. It matches getBytes() only while the
        // command is ASCII.
        int iCmd_Size = _StrCmd.length();



        int _QS_Num = cSDIDs.length;
        // One flag per server: 0 means not yet done with it, and 1 means it answered a send or was
        // given up after -23 retries. The slot at _QS_Num is set to 1, but the index never reaches
        // it because of the modulo.
        byte[] _QS_Used= new byte[_QS_Num + 1];
        Arrays.fill(_QS_Used, (byte)0);
        _QS_Used[_QS_Num] = 1;
        int _QS_Idx = -1;
        short _SndToTimes = 0;
        int _RtnHandle = -1;
        short _RcvFromTimeout = 0;
        // Each NDT_PPCS_RecvFrom waits up to 3000 ms.
        int iTimeout = 3000;

        // start from a random query server
        Random random = new Random();
        random.setSeed(System.currentTimeMillis());
        // Masking the sign bit keeps the modulo non-negative. Because the index is incremented
        // before use, the first server tried is the next one. For example, with 10 servers and a
        // start of 9, index 0 is tried first.
        _QS_Idx = (random.nextInt()&0x7FFFFFFF) % _QS_Num;


        sendToLock.lock();
        try {
            ZwLog.d("sub","WiPN_QueryAll: get the mutex_SendTo lock!");
            //Send query command to server
            while (true) {
                // A new server is searched for only when no handle is open. After a -27, -29 or -3
                // receive result, the handle is kept and RecvFrom runs again.
                if (_RtnHandle < 0) {
                    // One pass visits each index once, skipping those flagged 1. Servers that
                    // failed with an error other than -23 stay at 0, so a pass after a -36 close
                    // can try them again.
                    for (i= 0; i < _QS_Num; i++) {
                        _QS_Idx++;
                        _QS_Idx %= _QS_Num;

                        if (1 == _QS_Used[_QS_Idx]) {
                            continue; // Already got info from this server or already check all servers.
                        }
                        if (null == ndtByServerString) {
                            ZwLog.d("sub","WiPN_QueryAll: send cmd to QS[" + _QS_Idx + "]=" + cSDIDs[_QS_Idx] + ", cmdSize=" + iCmd_Size + ", NDT_PPCS_SendTo(Mode:" + sendMode + ") ...");
                            ret = NDT_API.NDT_PPCS_SendTo(cSDIDs[_QS_Idx], _StrCmd.getBytes(), iCmd_Size, sendMode);
                        } else {
                            ZwLog.d("sub","WiPN_QueryAll: send cmd to QS[" + _QS_Idx + "]=" + cSDIDs[_QS_Idx] + ", cmdSize=" + iCmd_Size + ", NDT_PPCS_SendToByServer(Mode:" + sendMode + ") ...");
                            ret = NDT_API.NDT_PPCS_SendToByServer(cSDIDs[_QS_Idx], _StrCmd.getBytes(), iCmd_Size, sendMode, ndtByServerString,  ndtByAES128String);
                        }
                        // A non-negative return is a handle. Flagging the server keeps later
                        // passes from sending to it twice.
                        if (0 <= ret) {
                            _QS_Used[_QS_Idx] = 1;
                            _RtnHandle = ret;
                            break;
                        }

                        //send query command failed due to some error.
                        ZwLog.d("sub","WiPN_QueryAll: send cmd to QS(" + cSDIDs[_QS_Idx] + ") failed: ret=" + ret);
                        if (-1 == _QS_Used[_QS_Idx]) {
                            _QS_Used[_QS_Idx] = 1;
                            continue;
                        } else {
                            if (-23 != ret) {
                                continue;//some other error
                            } else {
                                //NDT_ERROR_DeviceNotOnRecv
                                if (5 > _SndToTimes) {
                                    _SndToTimes++;
                                    i--;
                                    _QS_Idx--;
                                    continue;
                                }

                                //check next QS, and retry _SndToTimes set to 0.
                                _QS_Used[_QS_Idx] = 1;
                                _SndToTimes = 0;
                                continue;
                            }
                        }
                    }

                    // A full pass without a handle means every server failed. ret then holds the
                    // last send error.
                    if (_RtnHandle < 0) {
                        break; // check all QS done!
                    }
                }

                ZwLog.d("sub","WiPN_QueryAll: send cmd to QS(" + cSDIDs[_QS_Idx] + ") success! Handle=" + _RtnHandle + ", NDT_PPCS_RecvFrom set Timeout: " + iTimeout + " ms ...");

                //Receive command information
                ret = NDT_API.NDT_PPCS_RecvFrom(_RtnHandle, resultBuf, bufSize,iTimeout);
                // A non-negative result means resultBuf holds the reply. The handle stays in
                // _RtnHandle and is closed after the lock is released.
                if (0 <= ret) {
                    ZwLog.d("sub","WiPN_QueryAll: From Server(Handle=" + _RtnHandle + ",QS[" + i + "]=" + cSDIDs[i] + ",Size=" + bufSize[0] + "):" + bytesToString(resultBuf));
                    break;
                }

                ZwLog.d("sub","WiPN_QueryAll: NDT_PPCS_RecvFrom: QS[" + _QS_Idx +"]="+cSDIDs[_QS_Idx]+", ret=" + ret);

                // -27, -29 and -3 are NoAckFromDevice, NoPushServerKnowDevice and TimeOut in
                // describeError. _RcvFromTimeout is never reset, so two such results in one call
                // end it, even if they come on different handles. That bounds this wait at two
                // 3000 ms timeouts.
                if(-27 == ret || -29 == ret || -3 == ret) {
                    // no reply yet: wait once more on the same handle, then give up
                    _RcvFromTimeout++;
                    if(2 == _RcvFromTimeout) {
                        break;
                    }
                    continue;
                }
                else if(-36 == ret) {
                    // remote handle closed: close it and send to the next query server
                    NDT_API.NDT_PPCS_CloseHandle(_RtnHandle);
                    ZwLog.d("sub","WiPN_QueryAll: NDT_PPCS_CloseHandle(" + _RtnHandle + ")! retry to send ...");
                    _RtnHandle = -1;
                    continue;
                }
                else {
                    //Other Error Number, just break out and no longer wait!
                    break ;
                }
            }


        }finally {
            sendToLock.unlock();
            ZwLog.d("sub","WiPN_QueryAll: release the mutex_SendTo lock!");
        }


        // Runs outside the lock. It closes the handle left open by a successful receive or by a
        // receive error, but not one already closed after -36.
        if (0 <= _RtnHandle) {
            NDT_API.NDT_PPCS_CloseHandle(_RtnHandle);
            ZwLog.d("sub","WiPN_QueryAll: NDT_PPCS_CloseHandle(" + _RtnHandle + ") done!");
        }


        //NDT_DeInitialize()
        deinitNdt();
        return ret ;

    }


    /**
     * Sends cmd to the servers listed in dstServerStr, in list order from the first, with no
     * random start. Only one receive is attempted: whatever NDT_PPCS_RecvFrom returns ends the
     * call. Parameter rules and the -23 retry match queryAll, and the result is RecvFrom's code,
     * the last send error, or errorCode.
     */
    public static int sendCommand(String dstServerStr, String cmd, byte[] resultBuf, int[] bufSize, String reserved, String ndtByServerString, String ndtByAES128String)
    {
        int ret = -1;

        int i;

        //check parameters
        if(null==dstServerStr || dstServerStr.length() == 0){
            ZwLog.d("sub","WiPN_API_Send: Invalid ServerDIDString!!");
            return errorCode;
        }
        if(null == cmd || cmd.length() == 0){
            ZwLog.d("sub","WiPN_API_Send: Invalid Cmd!!");
            return errorCode;
        }
        if(null==resultBuf || bufSize[0] == 0){
            ZwLog.d("sub","WiPN_API_Send: Invalid ResultBuf or BufSize!!");
            return errorCode;
        }
        if(null != ndtByServerString && 48 > ndtByServerString.length()) {
            ZwLog.d("sub","WiPN_API_Send: Invalid NDTByServerString Parameter!!");
            return errorCode;
        }
        if(null != ndtByAES128String && 16 != ndtByAES128String.length()) {
            ZwLog.d("sub","WiPN_API_Send: Invalid NDTByAES128Key Parameter!!");
            return errorCode;
        }
        if(null != ndtByServerString && null == ndtByAES128String) {
            ZwLog.d("sub","WiPN_API_Send: NDTByAES128Key is null, Invalid NDTByAES128Key!!");
            return errorCode;
        }



        deinitNdt();

        ret = initNdt();
        if(-1 > ret) {
            ZwLog.d("sub","WiPN_API_Send: NDT_PPCS_Initialize failed: ret=" + ret);
            return ret;
        }


        //Parse Server String count & DID
        int nTemp, nIndex;
        nIndex = dstServerStr.indexOf(",");
        // The count is the text between the first "=" and the first ",", and the ids are the
        // comma-separated rest. With no "=", indexOf gives -1, so the count starts at index 0. For
        // example, "02,AAA,BBB" gives count 2 and the ids AAA and BBB.
        nTemp = Integer.valueOf(dstServerStr.substring(dstServerStr.indexOf("=") + 1, nIndex));
        String[] _CSDIDArray = dstServerStr.substring(nIndex + 1).split(",");
        if (nTemp < 0) {
            ZwLog.d("sub","WiPN_API_Send: Invalid ServerDIDString count!!");
            // Deinitializes before this early return, because NDT was already initialized above.
            deinitNdt();
            return errorCode;
        }
        // Taking the smaller of the stated count and the ids found keeps indexing inside
        // _CSDIDArray. A count of 5 with 3 ids tries only 3 servers.
        int _QS_Num = Math.min(nTemp, _CSDIDArray.length);
        byte[] _QS_Used= new byte[_QS_Num + 1];
        Arrays.fill(_QS_Used, (byte)0);
        _QS_Used[_QS_Num] = 1;
        short _SndToTimes = 0;
        int _RtnHandle = -1;
        int iTimeout = 3000;

        sendToLock.lock();
        try{
            ZwLog.d("sub","WiPN_API_Send: get the mutex_SendTo lock!");
            //Send query command to server
            while(true) {
                for(i = 0; i < _QS_Num; i++) {

                    // Servers are flagged only after a successful send or after -23 retries run
                    // out. Other errors move on to the next index.
                    if (1 == _QS_Used[i]) continue;// already sent to this server

                    ZwLog.d("sub","WiPN_API_Send: sending cmd ...");

                    nTemp = cmd.length();

                    ZwLog.d("sub","WiPN_API_Send: send cmd to SN[" + i + "]=" + _CSDIDArray[i] + ", cmdSize=" + nTemp + ", NDT_PPCS_SendTo ...");
                    if (null == ndtByServerString) {
                        ZwLog.d("sub","WiPN_API_Send: send cmd to SN[" + i + "]=" + _CSDIDArray[i] + ", cmdSize=" + nTemp + ", NDT_PPCS_SendTo(Mode:" + sendMode + ") ...");
                        ret = NDT_API.NDT_PPCS_SendTo(_CSDIDArray[i], cmd.getBytes(), nTemp, sendMode);
                    } else {
                        ZwLog.d("sub","WiPN_API_Send: send cmd to SN[" + i + "]=" + _CSDIDArray[i] + ", cmdSize=" + nTemp + ", NDT_PPCS_SendToByServer(Mode:" + sendMode + ") ...");
                        ret = NDT_API.NDT_PPCS_SendToByServer(_CSDIDArray[i], cmd.getBytes(), nTemp, sendMode, ndtByServerString, ndtByAES128String);
                    }

                    if (0 <= ret) {
                        _QS_Used[i] = 1;
                        _RtnHandle = ret;
                        break;
                    }

                    //send query command failed due to some error.
                    ZwLog.d("sub","WiPN_API_Send: send cmd to SN[" + i + "]=" + _CSDIDArray[i] + " failed: ret=" + ret);

                    if (-1 == _QS_Used[i]) {
                        _QS_Used[i] = 1;
                        continue;
                    }
                    else{
                        if (-23 != ret) {
                            continue;
                        }
                        if (5 > _SndToTimes) {
                            _SndToTimes++;
                            // Repeats the same index. As in queryAll, a server that keeps
                            // returning -23 gets 6 sends before it is flagged.
                            i--;
                            continue;
                        }
                        else {
                            _QS_Used[i] = 1;
                            _SndToTimes = 0;
                            continue;
                        }
                    }
                }

                // No server accepted the command, so ret holds the last send error.
                if (_RtnHandle < 0) break; // check all QS done!

                ZwLog.d("sub","WiPN_API_Send: send cmd to SN[" + i + "]=" + _CSDIDArray[i] + " success! Handle=" + _RtnHandle + ", NDT_PPCS_RecvFrom set Timeout:" + iTimeout + " ms ...");

                //Receive command information
                ret = NDT_API.NDT_PPCS_RecvFrom(_RtnHandle, resultBuf, bufSize,iTimeout);
                if (0 <= ret) {
                    ZwLog.d("sub","WiPN_API_Send: From Server(Handle=" + _RtnHandle + ",SN[" + i + "]=" + _CSDIDArray[i] + ",Size=" + bufSize[0] + "):" + bytesToString(resultBuf));
                    break;
                }

                ZwLog.d("sub","WiPN_API_Send: NDT_PPCS_RecvFrom: SN[" + i + "]=" + _CSDIDArray[i] +", ret=" + ret);
                // Unlike queryAll, a receive failure is not retried on the same handle or another
                // server. The loop always ends on its first pass.
                break;
            }
        }finally {
            sendToLock.unlock();
            ZwLog.d("sub","WiPN_API_Send: release the mutex_SendTo lock!");
        }

        if (0 <= _RtnHandle) {
            NDT_API.NDT_PPCS_CloseHandle(_RtnHandle);
            ZwLog.d("sub","WiPN_API_Send: NDT_PPCS_CloseHandle(" + _RtnHandle + ") done!");
        }

        //NDT_DeInitialize()
        deinitNdt();

        return ret ;
    }

    /**
     * Times one "UTCT=0&" send to each listed server and closes each handle at once, without
     * waiting for a reply. If at least one send succeeded, it sorts all listed ids by measured
     * time and stores them in serverDidList, then returns 0. Otherwise serverDidList is unchanged
     * and the last send error is returned. The list format and parameter checks match sendCommand.
     */
    public int selectFastest(String DIDList, String ndtByServerString, String ndtByAES128String) {
        int ret  = 0;
        String cmd = "UTCT=0&";

        int i;

        //check parameters
        if(null==DIDList || DIDList.length() == 0){
            ZwLog.d("sub","WiPN_Select: Invalid ServerDIDString!!"); return errorCode;
        }

        if(null != ndtByServerString && 48 > ndtByServerString.length()) {
            ZwLog.d("sub","WiPN_Select: Invalid NDTByServerString Parameter!!");
            return errorCode;
        }
        if(null != ndtByAES128String && 16 != ndtByAES128String.length()) {
            ZwLog.d("sub","WiPN_Select: Invalid NDTByAES128Key Parameter!!");
            return errorCode;
        }
        if(null != ndtByServerString && null == ndtByAES128String) {
            ZwLog.d("sub","WiPN_Select: Invalid NDTByAES128Key Parameter!!");
            return errorCode;
        }

        deinitNdt();
        ret = initNdt();
        // Unlike queryAll and sendCommand, -1 (already initialized) also aborts here.
        if(0 > ret) {
            ZwLog.d("sub","WiPN_Select: NDT_PPCS_Initialize failed: ret=" + ret);
            return ret;
        }


        //Parse Server String count & DID
        int nTemp, nIndex;
        nIndex = DIDList.indexOf(",");
        nTemp = Integer.valueOf(DIDList.substring(DIDList.indexOf("=") + 1, nIndex));
        String[] _CSDIDArray = DIDList.substring(nIndex + 1).split(",");
        if (nTemp < 0) {
            ZwLog.d("sub","WiPN_Select: Invalid ServerDIDString count!!");
            deinitNdt();
            return errorCode;
        }

        // As in sendCommand, the stated count and the number of ids parsed are reconciled by
        // taking the smaller.
        int _CS_Num = Math.min(nTemp, _CSDIDArray.length);
        long[] _CS_UsedTime= new long[_CS_Num];
        Arrays.fill(_CS_UsedTime, (byte)0);


        sendToLock.lock();
        int sndToRcvSum = 0;
        try{
            ZwLog.d("sub","WiPN_Select: get the mutex_SendTo lock!");
            //Send probe command to each server and time it
            for(i = 0; i < _CS_Num; i++) {


                // Only the SendTo call itself is timed, in wall-clock milliseconds. Failed sends
                // are timed too and take part in the sort.
                long nTimeStart = System.currentTimeMillis();

                if (null == ndtByServerString)
                {
                    ret = NDT_API.NDT_PPCS_SendTo(_CSDIDArray[i], cmd.getBytes(), cmd.length(), sendMode);
                }else {
                    ret = NDT_API.NDT_PPCS_SendToByServer(_CSDIDArray[i], cmd.getBytes(), cmd.length(), sendMode, ndtByServerString, ndtByAES128String);
                }

                long nTimeEnd = System.currentTimeMillis();
                long nUsedTime = nTimeEnd - nTimeStart;
                _CS_UsedTime[i] = nUsedTime;

                ZwLog.d("sub","WiPN_Select: " + i + "-SendTo(" + _CSDIDArray[i] + ") done! ret=" + ret + ", TimeUsed:" + nUsedTime + " ms");
                if (0 <= ret) {
                    sndToRcvSum++;
                    //Close Session
                    NDT_API.NDT_PPCS_CloseHandle(ret);
                }
            }
        }finally {
            sendToLock.unlock();
            ZwLog.d("sub","WiPN_Select: release the mutex_SendTo lock!");
        }
        // All servers are sorted, not only those whose send succeeded, so a server that failed
        // quickly can rank first.
        if(0 < sndToRcvSum) {
            // Selection sort, fastest server first
            int tempi;
            // Selection sort moves the ids along with their times. For example, A 120 ms, B 40 ms
            // and C 300 ms become B, A, C.
            for (i = 0; i < _CS_Num - 1; i++) {
                tempi = i;
                for (int j = i + 1; j < _CS_Num; j++)
                    if (_CS_UsedTime[tempi] > _CS_UsedTime[j]) {
                        tempi = j;
                    }
                if (tempi != i) {
                    String tempSer = _CSDIDArray[i];
                    _CSDIDArray[i] = _CSDIDArray[tempi];
                    _CSDIDArray[tempi] = tempSer;
                    long tempTime = _CS_UsedTime[i];
                    _CS_UsedTime[i] = _CS_UsedTime[tempi];
                    _CS_UsedTime[tempi] = tempTime;
                }
            }

            // The count is written with two digits and followed by the ids. Three servers give
            // "03,B,A,C", which sendCommand parses because its search for "=" falls back to index
            // 0.
            String _StrServerDIDFingerPrint = String.format("%02d", _CS_Num);
            for (i = 0; i < _CS_Num; ++i) {
                _StrServerDIDFingerPrint = _StrServerDIDFingerPrint.concat(String.format(",%s", _CSDIDArray[i]));
            }
            serverDidList = _StrServerDIDFingerPrint;
        }
        deinitNdt();
        if (0 < sndToRcvSum) {
            return 0;
        }
        return ret ;
    }




    /**
     * Asks the query servers about did, then takes the text between "Subs=" and the next "&" of
     * the reply as serverDidList. For example, "...Subs=02,X,Y&..." gives "02,X,Y". It returns
     * queryAll's non-negative code on success, queryAll's negative code, or errorCode when the
     * reply has no such list.
     */
    public int querySubscribe(String did) {

        byte[] QSResultBuf = new byte[1280];
        // A zeroed buffer means the reply is terminated by the first unused byte, which
        // nullTerminatedLength relies on.
        Arrays.fill(QSResultBuf, (byte)0);
        int[] QSRBSize = { QSResultBuf.length };

        int ret = FcmSubscriber.queryAll(did, queryServers, QSResultBuf, QSRBSize, null, null);
        byte[] bytes = Arrays.copyOf(QSResultBuf, nullTerminatedLength(QSResultBuf));
        // Decodes with the platform default charset, covering only the bytes before the first
        // zero.
        String Result = new String(bytes);
        if (ret < 0){
            ZwLog.d("dev_",String.format("WiPN_QueryAll fail ret=%d[%s]", ret, describeError(ret)));
            return ret;

        }else{
            int idx = Result.indexOf("Subs=");
            // Both markers must be present. Because str2 begins at "Subs=", posE below is the
            // first "&" after it.
            if (idx < 0 || Result.indexOf("&", idx) < 0) {
                ZwLog.d("dev_", "WiPN_QueryAll reply has no subscription list");
                return errorCode;
            }
            String str2 = Result.substring(idx);
            int posS = str2.indexOf("Subs=");
            int posE = str2.indexOf("&");
            serverDidList = str2.substring(posS + 5, posE);
        }
        return ret;
    }

    /**
     * Returns the index of the first zero byte, or the full length if there is none. It returns 0
     * for null or empty input.
     */
    public int nullTerminatedLength(byte[] data) {

        if (data == null || data.length == 0) {
            return 0;
        }

        int i = 0;
        for (i = 0; i < data.length; i++) {
            if (data[i] == 0)
                break;
        }

        return i;
    }


    /**
     * Runs NDT_PPCS_NetworkDetect with a 3000 ms limit and returns 0 whatever the detection found.
     */
    @SuppressLint("DefaultLocale")
    private int detectNetwork() {
        st_NDT_NetInfo st_NetInfo = new st_NDT_NetInfo();
        NDT_API.NDT_PPCS_NetworkDetect(st_NetInfo, 3000);
        byte b = st_NetInfo.bServerHelloAck;
        return 0;
    }


    /**
     * Reads the UTCT value from the text returned by NDT_PPCS_GetAPIVersion(null) and also writes
     * it into utct[0] when an array is given.
     */
    public long getUtctTime(long[] utct) {

        long dwUtct = 0;
        String serverString = NDT_API.NDT_PPCS_GetAPIVersion(null);
        int nIndex = serverString.indexOf("UTCT");

        // 8 hex digits, 7 characters after the "UTCT" marker
        dwUtct = Long.parseLong(serverString.substring(nIndex + 7, nIndex + 7 + 8), 16);

        if (null != utct) {
            utct[0] = dwUtct;
        }

        return dwUtct;
    }


    public String buildRequestJson(String action, String did, int channel, String subKey) {
        JSONObject jsonObject = new JSONObject();
        // The time is written as "0x" followed by uppercase hex. A value of 0x5f3a1b2c becomes
        // "0x5F3A1B2C".
        String utcTime = "0x" + String.format("%x", getUtctTime(null)).toUpperCase();

        // Subscribe adds DID, CH and SubKey, and UnSubscribe adds DID and CH. Any other action
        // gets only the common fields below.
        if (action.equals("Subscribe")) {
            try {
                jsonObject.put("DID", did);
                jsonObject.put("CH", channel);
                jsonObject.put("SubKey", subKey);
            } catch (Exception e) {
            }
        }else if (action.equals("UnSubscribe")) {
            try {
                jsonObject.put("DID", did);
                jsonObject.put("CH", channel);
            } catch (Exception e) {
            }
        }

        // Exceptions from put are swallowed, so a field that fails to be added is left out of the
        // JSON.
        try {
            jsonObject.put("ACT", action);
            jsonObject.put("Token", subToken);
            jsonObject.put("AG", pushAgent);
            jsonObject.put("APPName", appName);
            jsonObject.put("UTCT", utcTime);
        } catch (Exception e) {
        }
        return jsonObject.toString();
    }


    /**
     * Sends the JSON request to the servers in serverDidList and returns the reply's RET field. A
     * negative sendCommand result is returned as it is. If the reply is not JSON or has no RET,
     * the exception is printed and sendCommand's non-negative result is returned instead.
     */
    public int sendRequest(String action, String did, int channel, String subKey) {
        // The reply is read into 512 bytes, and the whole buffer, including trailing zeros, is
        // turned into the string that is parsed.
        byte[] bResult = new byte[512];
        int[] iResultSize = {bResult.length};
        int ret = -1;
        JSONObject object = null;
        String jsonStr = buildRequestJson(action, did, channel, subKey);

        ret = this.sendCommand(serverDidList, jsonStr, bResult, iResultSize, null, null, null);
        if (ret < 0) {
            ZwLog.d("dev_",String.format(action + " fail ret=%d[%s]", ret, describeError(ret)));
            return ret;
        }
        String result = new String(bResult);
        try {
            object = new JSONObject(result);
            ret = object.getInt("RET");
            if (ret == 1) {
                // The ChkSubscribe and CheckPush fields are read only when RET is 1, and their
                // values are not kept.
                if (action.equalsIgnoreCase("ChkSubscribe")) {
                    try {
                        JSONArray jsonArray = object.getJSONArray("Subs");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonArray.getString(i);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if (action.equalsIgnoreCase("CheckPush")) {
                    object.getInt("PushStatus");
                }
            }
            ZwLog.d("dev_","push v3 subUnsub ret:" + ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }


    /**
     * Maps a code to a name for the logs. Positive codes get a generic note, and 0 to -36 plus -99
     * have names. Other codes from -37 to -98 fall to the default. Everything below -99, including
     * errorCode's -1000, gets WiPN_ERROR_InvalidParameter. For example, -23 gives
     * NDT_ERROR_DeviceNotOnRecv.
     */
    private static String describeError(int errorCode) {
        String errorDescription = "";
        if(errorCode > 0){
            errorDescription = "UnknownError, May be a handle value or Data Size!";
            return errorDescription;
        }
        // NDT error code
        if(errorCode >= -99){
            switch(errorCode){
                case -99:
                    errorDescription = "NDT_ERROR_FAESupportNeeded";
                    break;
                case 0:
                    errorDescription = "NDT_ERROR_NoError";
                    break;
                case -1:
                    errorDescription = "NDT_ERROR_AlreadyInitialized";
                    break;
                case -2:
                    errorDescription = "NDT_ERROR_NotInitialized";
                    break;
                case -3:
                    errorDescription = "NDT_ERROR_TimeOut";
                    break;
                case -4:
                    errorDescription = "NDT_ERROR_ScketCreateFailed";
                    break;
                case -5:
                    errorDescription = "NDT_ERROR_ScketBindFailed";
                    break;
                case -6:
                    errorDescription = "NDT_ERROR_HostResolveFailed";
                    break;
                case -7:
                    errorDescription = "NDT_ERROR_ThreadCreateFailed";
                    break;
                case -8:
                    errorDescription = "NDT_ERROR_MemoryAllocFailed";
                    break;
                case -9:
                    errorDescription = "NDT_ERROR_NotEnoughBufferSize";
                    break;
                case -10:
                    errorDescription = "NDT_ERROR_InvalidInitString";
                    break;
                case -11:
                    errorDescription = "NDT_ERROR_InvalidAES128Key";
                    break;
                case -12:
                    errorDescription = "NDT_ERROR_InvalidDataOrSize";
                    break;
                case -13:
                    errorDescription = "NDT_ERROR_InvalidDID";
                    break;
                case -14:
                    errorDescription = "NDT_ERROR_InvalidNDTLicense";
                    break;
                case -15:
                    errorDescription = "NDT_ERROR_InvalidHandle";
                    break;
                case -16:
                    errorDescription = "NDT_ERROR_ExceedMaxDeviceHandle";
                    break;
                case -17:
                    errorDescription = "NDT_ERROR_ExceedMaxClientHandle";
                    break;
                case -18:
                    errorDescription = "NDT_ERROR_NetworkDetectRunning";
                    break;
                case -19:
                    errorDescription = "NDT_ERROR_SendToRunning";
                    break;
                case -20:
                    errorDescription = "NDT_ERROR_RecvRunning";
                    break;
                case -21:
                    errorDescription = "NDT_ERROR_RecvFromRunning";
                    break;
                case -22:
                    errorDescription = "NDT_ERROR_SendBackRunning";
                    break;
                case -23:
                    errorDescription = "NDT_ERROR_DeviceNotOnRecv";
                    break;
                case -24:
                    errorDescription = "NDT_ERROR_ClientNotOnRecvFrom";
                    break;
                case -25:
                    errorDescription = "NDT_ERROR_NoAckFromCS";
                    break;
                case -26:
                    errorDescription = "NDT_ERROR_NoAckFromPushServer";
                    break;
                case -27:
                    errorDescription = "NDT_ERROR_NoAckFromDevice";
                    break;
                case -28:
                    errorDescription = "NDT_ERROR_NoAckFromClient";
                    break;
                case -29:
                    errorDescription = "NDT_ERROR_NoPushServerKnowDevice";
                    break;
                case -30:
                    errorDescription = "NDT_ERROR_NoPushServerKnowClient";
                    break;
                case -31:
                    errorDescription = "NDT_ERROR_UserBreak";
                    break;
                case -32:
                    errorDescription = "NDT_ERROR_SendToNotRunning";
                    break;
                case -33:
                    errorDescription = "NDT_ERROR_RecvNotRunning";
                    break;
                case -34:
                    errorDescription = "NDT_ERROR_RecvFromNotRunning";
                    break;
                case -35:
                    errorDescription = "NDT_ERROR_SendBackNotRunning";
                    break;
                case -36:
                    errorDescription = "NDT_ERROR_RemoteHandleClosed";
                    break;
                default:
                    errorDescription = "Unknown, something is wrong!";
                    break;
            }
        }
        else{ // WiPN error code
            errorDescription = "WiPN_ERROR_InvalidParameter";
        }
        return errorDescription;
    }


}
