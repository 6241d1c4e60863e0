/*
 * Singleton that hands a settings listener to DevicesManage and turns raw command buffers into
 * DevicesManage.receiveCmd calls. receiveCommand checks the buffer length, reads the header
 * fields, decodes the payload as UTF-8 and forwards it, adding the raw buffer only for the HTTP
 * config command.
 */
package com.welteren.gcd10000.core.global;

import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.P2PInterface.IReceiveSettingListener;

import java.io.UnsupportedEncodingException;

public class DevicesOperate {

    private static final String TAG = "DevicesOperate";

    private static DevicesOperate manager = null;

    private DevicesOperate() {

    }

    public synchronized static DevicesOperate getInstance() {
        if (manager == null) {
            synchronized (DevicesOperate.class) {
                manager = new DevicesOperate();
            }
        }
        return manager;
    }

    /**
     * Writes DevicesManage's static listener field, so the listener is shared by all callers and
     * replaced by each call.
     */
    public void setCallBack(IReceiveSettingListener receiveSettingListener) {
        DevicesManage.mSettingListener = receiveSettingListener;
    }

    // 接收设备设置命令
    public static void receiveCommand(String did, byte[] bBuf) {
        if (bBuf == null || bBuf.length < ConstantsCore.COMMAND_LENGTH)
            return;
        final int payload_length = PublicFunction.getLong(bBuf, 12, 15);

        // For example, a 40-byte buffer accepts a payload length of 1 to 24; a length of 0 or 25
        // returns with nothing forwarded.
        if (payload_length <= 0 || payload_length > bBuf.length - ConstantsCore.COMMAND_LENGTH)
            return;
        final int nSerialId = PublicFunction.getLong(bBuf, 0, 3);
        final int nCommandCode = PublicFunction.getLong(bBuf, 4, 5);
        byte[] buffer = null;
        String strResult;
        try {
            strResult = new String(bBuf, 16, payload_length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        // only the HTTP config command passes the raw buffer along
        if (ConstantsCore.eZWP2P_CMD.GET_SET_CONFIG_BY_HTTP == nCommandCode) {
            buffer = bBuf;
        }
        DevicesManage.receiveCmd(did, nSerialId, nCommandCode, payload_length, strResult, buffer);
    }
}
