/*
 * Turns device replies that arrive through the ISettingListenerByProtocol callbacks into Android
 * broadcasts, one action string per kind of reply, so other components get results by registering
 * receivers instead of holding this object. A single shared instance is created by getInstance,
 * which also stores the Context that every broadcast is sent through, so getInstance must run
 * before any callback fires. Most callbacks copy their arguments straight into extras. A few
 * reshape the data first: the month query turns a bit mask into a string, the day query sorts
 * records and reformats their times, and the network query turns packed addresses into dotted
 * text.
 */
package com.welteren.gcd10000.core;

import android.content.Context;
import android.content.Intent;

import com.welteren.gcd10000.core.P2PInterface.ISettingListenerByProtocol;
import com.welteren.gcd10000.core.entity.DeviceInfoVO;
import com.welteren.gcd10000.core.entity.ImageQualityVO;
import com.welteren.gcd10000.core.entity.NetcfcVO;
import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.entity.RecordListVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SettingListenerByProcotol implements ISettingListenerByProtocol {
    /**
     * Created lazily in getInstance and shared by every caller.
     */
    private static SettingListenerByProcotol manager;
    /**
     * Set only on the first getInstance call and used by every callback to send its broadcast;
     * later getInstance calls do not replace it.
     */
    public static Context mcontext;
    static final String TAG = "SettingListenerByProcotol";

    /**
     * Returns the one instance, creating it on the first call. The method-level synchronized
     * already serialises callers, so the inner block adds no further guarantee. Only the first
     * caller's context is kept.
     */
    public static synchronized SettingListenerByProcotol getInstance(Context context) {
        if (null == manager) {
            synchronized (SettingListenerByProcotol.class) {
                mcontext = context;
                manager = new SettingListenerByProcotol();
            }
        }
        return manager;
    }

    @Override
    public void vRetGetDeviceStatus(String DID, int status) {
        // 1 for online, 2 for any other status
        int sataus = 2;
        // Example: a raw status of 0 gives 1, while 3 or -1 leaves the default of 2.
        switch (status) {
            // 设备在线
            case 0:
                sataus = 1;
                break;

            default:
                break;
        }
        Intent intent = new Intent();
        intent.setAction("com.welteren.gcd10000.GET_DEVICES_STATE");
        intent.putExtra("status", sataus);
        intent.putExtra("DID", DID);
        mcontext.sendBroadcast(intent);
    }

    /** 认证请求 */
    @Override
    public void retAuth(String did, int resultCode, String result) {
        Intent intent = new Intent();
        intent.setAction("com.welteren.gcd10000.RET_AUTH");
        intent.putExtra("DID", did);
        intent.putExtra("result", result);
        // A zero code adds no resultCode extra at all, so zero reaches receivers only as an absent
        // extra.
        if (resultCode != 0) intent.putExtra("resultCode" , resultCode);
        mcontext.sendBroadcast(intent);
    }

    /** 获取设备相关信息 */
    @Override
    public void retDeviceInfo(String did, DeviceInfoVO deviceInfoVO) {
        Intent intent = new Intent();
        intent.setAction("com.welteren.gcd10000.RET_DEVICEINFO");
        // deviceInfoVO must be non-null, because its fields are read directly.
        intent.putExtra("model", deviceInfoVO.szTypeName);
        // Keys the device does not supply are still sent, as empty strings, so receivers always
        // find them present.
        intent.putExtra("verdor", "");
        intent.putExtra("serial_no", "");
        intent.putExtra("channel", deviceInfoVO.channelSize);
        intent.putExtra("version", deviceInfoVO.szSoftwareVersion);
        intent.putExtra("limit", "");
        intent.putExtra("dev_type", "");
        intent.putExtra("DID", did);
        mcontext.sendBroadcast(intent);
    }

    /** 查询设备能力级 */
    @Override
    public void retDeviceCap(String did, String cap) {
        Intent intent = new Intent();
        intent.setAction("com.welteren.gcd10000.RET_DEVICECAP");

        // SD support is always reported as "no"; only the mask comes from the device.
        intent.putExtra("sd", "no");
        intent.putExtra("support_mask_for_realstream", cap);
        intent.putExtra("DID", did);
        mcontext.sendBroadcast(intent);
    }

    /** 设置码流 */
    @Override
    public void retSetDeviceQuality(String did, String channel, String result) {
        Intent intent = new Intent();
        intent.setAction("com.welteren.gcd10000.RET_SET_DEVICEQUALITY");
        intent.putExtra("result", result);
        intent.putExtra("DID", did);
        intent.putExtra("channel", channel);
        mcontext.sendBroadcast(intent);
    }

    /** 获取码流 */
    /*
     * mode 1 maps to quality 6, any other mode to quality 5
     */
    @Override
    public void retGetDeviceQuality(String did, String channel, int mode) {
        Intent intent = new Intent();
        intent.setAction("com.welteren.gcd10000.RET_GET_DEVICEQUALITY");
        // The result is always "ok" here, whatever mode the device reports.
        intent.putExtra("result", "ok");
        intent.putExtra("DID", did);
        intent.putExtra("channel", channel);
        ImageQualityVO mQualityVO = new ImageQualityVO();
        int imagePro = 5;
        if(mode == 1){
            imagePro = 6;
        }
        mQualityVO.getVideo().setQuality(String.valueOf(imagePro));
        // Sent as an object extra, which putExtra accepts only for Serializable or Parcelable
        // types.
        intent.putExtra("imageQuality", mQualityVO);
        mcontext.sendBroadcast(intent);
    }

    /** 打开码流 */
    @Override
    public void retOpenStream(String did, String channel, String result) {
        Intent intent = new Intent();
        intent.setAction("com.welteren.gcd10000.RET_OPENSTREAM");
        intent.putExtra("DID", did);
        intent.putExtra("channel", channel);
        intent.putExtra("result", result);
        mcontext.sendBroadcast(intent);
    }

    /** 关闭码流 */
    @Override
    public void retCloseStream(String did, String channel, String result) {
        Intent intent = new Intent();
        intent.setAction("com.welteren.gcd10000.RET_CLOSESTREAM");
        intent.putExtra("DID", did);
        intent.putExtra("channel", channel);
        intent.putExtra("result", result);
        mcontext.sendBroadcast(intent);
    }

    /** 打开音频 */
    @Override
    public void retAudioStart(String did, String channel, String result) {
        Intent intent = new Intent();
        intent.setAction("com.welteren.gcd10000.RET_AUDIOSTART");
        // Audio replies carry the channel and the result but no DID.
        intent.putExtra("channel", channel);
        intent.putExtra("result", result);
        mcontext.sendBroadcast(intent);
    }

    /** 关闭音频 */
    @Override
    public void retAudioStop(String did, String channel, String result) {
        Intent intent = new Intent();
        intent.setAction("com.welteren.gcd10000.RET_AUDIOSTOP");
        intent.putExtra("channel", channel);
        intent.putExtra("result", result);
        mcontext.sendBroadcast(intent);
    }

    /** 按月获取录像时间列表 */
    @Override
    public void retGetRecordInfoByMonth(String did, int result, String result2) {
        Intent intent = new Intent();
        intent.setAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH");
        intent.putExtra("result", result2);
        // -1 is sent as an int and every other value as a String, so the type of the queryResult
        // extra depends on the outcome.
        if (result == -1) {
            intent.putExtra("queryResult", result);
        } else {
            // Reversing the binary form puts bit 0 first, so character i is '1' exactly when bit i
            // is set. Example: 6 is "110", which reverses to "011", meaning bits 1 and 2 are set
            // and bit 0 is clear. The string ends at the highest set bit, and 0 gives "0".
            String queryResult = new StringBuilder(Integer.toBinaryString(result))
                    .reverse().toString();
            intent.putExtra("queryResult", queryResult);
        }
        mcontext.sendBroadcast(intent);
    }

    /** Get Record Infomation By Day */
    @Override
    public void retGetRecordinfoByDay(String did, ArrayList<RecordListVO> recordList, String result) {
        Intent intent = new Intent();
        intent.setAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_DAY");
        // A null list reports only the result, with no count and no records.
        if (recordList != null) {
            String count = String.valueOf(recordList.size());
            intent.putExtra("result", result);
            intent.putExtra("count", count);

            // Sort Record INFO By BeginTime
            if (!recordList.isEmpty() && recordList.size() > 1) {
                Collections.sort(recordList, new Comparator<RecordListVO>() {
                    @Override
                    public int compare(RecordListVO recordListVO1, RecordListVO recordListVO2) {
                        String time1 = recordListVO1.getStart_time();
                        String time2 = recordListVO2.getStart_time();
                        long a = Long.parseLong(time1);
                        long b = Long.parseLong(time2);
                        // Compares explicitly instead of subtracting, so large differences between
                        // the longs cannot overflow an int result.
                        if (a < b) {
                            return -1;
                        } else {
                            return a > b ? 1 : 0;
                        }
                    }
                });
            }
            // One builder is reused for every time value, and setLength(0) clears it before each
            // one.
            StringBuilder buffer = new StringBuilder(20);
            for (RecordListVO geRecordList : recordList) {

                //20180412080808->20180412 08:08:08
                buffer.setLength(0);
                buffer.append(geRecordList.getStart_time());
                // Each insert index counts the characters already inserted, so the three inserts
                // must run in this order. A time shorter than 12 characters makes one of them
                // throw StringIndexOutOfBoundsException.
                buffer.insert(8, " ");
                buffer.insert(11, ":");
                buffer.insert(14, ":");
                // The reformatted value replaces the original on the record itself, so the
                // caller's objects change and their times no longer parse as numbers.
                geRecordList.setStart_time(buffer.toString());

                //20180412080808->20180412 08:08:08
                buffer.setLength(0);
                buffer.append(geRecordList.getEnd_time());
                buffer.insert(8, " ");
                buffer.insert(11, ":");
                buffer.insert(14, ":");
                geRecordList.setEnd_time(buffer.toString());
            }
            // The list is sent in its sorted, reformatted order.
            intent.putExtra("recordList", recordList);
        } else {
            intent.putExtra("result", result);
        }
        mcontext.sendBroadcast(intent);
    }

    /**
     * Runs the same count, sort and reformat steps as the broadcast overload, but reports through
     * the listener: onSuccess with the processed list, or onFail when the list is null. The
     * listener must be non-null.
     */
    @Override
    public void retGetRecordinfoByDay(String did, ArrayList<RecordListVO> recordList, String result, DevRetCallback.GetRecordInfoByDayListener listener) {
        Intent intent = new Intent();
        intent.setAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_DAY");
        if (recordList != null) {
            String retCode = result;
            String count = String.valueOf(recordList.size());
            intent.putExtra("result", retCode);
            intent.putExtra("count", count);
            if (!recordList.isEmpty() && recordList.size() > 1) {
                Collections.sort(recordList, new Comparator<RecordListVO>() {
                    @Override
                    public int compare(RecordListVO o1, RecordListVO o2) {
                        String time1 = o1.getStart_time();
                        String time2 = o2.getStart_time();
                        long a = Long.parseLong(time1);
                        long b = Long.parseLong(time2);
                        if(a < b){
                            return -1;
                        }else if(a > b){
                            return 1;
                        }
                        return 0;
                    }
                });
            }
            StringBuilder buffer = new StringBuilder(20);
            for (RecordListVO geRecordList : recordList) {
                buffer.setLength(0);
                buffer.append(geRecordList.getStart_time());
                buffer.insert(8, " ");
                buffer.insert(11, ":");
                buffer.insert(14, ":");
                geRecordList.setStart_time(buffer.toString());
                buffer.setLength(0);
                buffer.append(geRecordList.getEnd_time());
                buffer.insert(8, " ");
                buffer.insert(11, ":");
                buffer.insert(14, ":");
                geRecordList.setEnd_time(buffer.toString());
            }
            intent.putExtra("recordList", recordList);
            listener.onSuccess(recordList);
        } else {
            intent.putExtra("result", result);
            listener.onFail();
        }
    }

    /** Record Play Start */
    @Override
    public void retPlaybackStart(String did, String result) {
        // Playback replies carry only the result, without a DID.
        Intent intent = new Intent();
        intent.setAction("com.welteren.gcd10000.RET_PLAYBACK_START");
        intent.putExtra("result", result);
        mcontext.sendBroadcast(intent);
    }

    /** Close Record Play */
    @Override
    public void retPlaybackClose(String did, String result) {
        Intent intent = new Intent();
        intent.setAction("com.welteren.gcd10000.RET_PLAYBACK_CLOSE");
        intent.putExtra("result", result);
        mcontext.sendBroadcast(intent);
    }

    /**
     * Record Play Seek
     */
    @Override
    public void retPlaybackSeek(String did, String result) {
        Intent intent = new Intent();
        intent.setAction("com.welteren.gcd10000.RET_PLAYBACK_SEEK");
        intent.putExtra("result", result);
        mcontext.sendBroadcast(intent);
    }

    @Override
    public void getNetcfg(String did, NetcfcVO netcfcVO, String result) {
        Intent intent = new Intent();
        intent.setAction("com.welteren.gcd10000.RET_GET_NETCFG");
        intent.putExtra("DID", did);
        intent.putExtra("result", result);
        // A null config sends only DID and result, with no network extra.
        if (netcfcVO != null) {
            ArrayList<NetworkVO> network = new ArrayList<>();
            // Type 1 holds its addresses as packed numbers, which longToIp2 decodes, and is
            // labelled "wire". Any other type already holds dotted strings and is labelled
            // "wireless". In both branches only a dhcp value of 1 yields "true".
            if (netcfcVO.type == 1) {
                String dhcp = (netcfcVO.dhcp == 1) ? "true" : "false";
                String ip = longToIp2(netcfcVO.ip);
                String netmask = longToIp2(netcfcVO.netmask);
                String gw = longToIp2(netcfcVO.gw);
                String mac = netcfcVO.mac;
                String dns1 = longToIp2(netcfcVO.dns1);
                String dns2 = longToIp2(netcfcVO.dns2);
                network.add(new NetworkVO("wire", dhcp, ip, netmask, gw, mac, dns1, dns2));
                intent.putExtra("network", network);
            } else {
                String dhcp = (netcfcVO.dhcp == 1) ? "true" : "false";
                String ip = netcfcVO.s_ip;
                String netmask = netcfcVO.s_netmask;
                String gw = netcfcVO.s_gw;
                String mac = netcfcVO.mac;
                String dns1 = netcfcVO.s_dns1;
                String dns2 = netcfcVO.s_dns2;
                network.add(new NetworkVO("wireless", dhcp, ip, netmask, gw, mac, dns1, dns2));
                intent.putExtra("network", network);
            }
        }
        intent.putExtra("DID", did);
        mcontext.sendBroadcast(intent);
    }

    @Override
    public void getNetcardInfo(String did, int ap, String result) {
        Intent intent = new Intent();
        intent.setAction("com.welteren.gcd10000.RET_GET_NETWORK_INFO");

        intent.putExtra("result", result);
        // Only ap == 1 sets a card type ("wifi"); apMode is always sent empty.
        if (ap == 1) {
            intent.putExtra("netcardType", "wifi");

        } else {
            intent.putExtra("netcardType", "");
        }
        intent.putExtra("apMode", "");
        intent.putExtra("DID", did);
        mcontext.sendBroadcast(intent);
    }

    public String longToIp2(long paramLong) {
        return new StringBuilder()
                .append(paramLong & 0xFF).append(".")
                .append(paramLong >> 8 & 0xFF).append(".")
                .append(paramLong >> 16 & 0xFF).append(".")
                .append(paramLong >> 24 & 0xFF).toString();
    }
}
