/*
 * Callbacks through which the replies of devices addressed as "p6s---ip:port" reach the app. Every
 * method takes the device id did first, so one listener can serve several devices and tell their
 * replies apart. Methods that also take a channel answer per-channel requests such as quality,
 * stream and audio; the rest answer device-wide requests.
 */
package com.welteren.gcd10000.core.P2PInterface;

import com.welteren.gcd10000.core.DevRetCallback;
import com.welteren.gcd10000.core.entity.DeviceInfoVO;
import com.welteren.gcd10000.core.entity.NetcfcVO;
import com.welteren.gcd10000.core.entity.RecordListVO;

import java.util.ArrayList;

/**
 * Replies of the "p6s---ip:port" devices reached through Protocol_APIs (P2PNewDevProtocol).
 */
public interface ISettingListenerByProtocol {

    void vRetGetDeviceStatus(String did, int status);
    void retAuth(String did, int resultCode, String result);
    void retDeviceInfo(String did, DeviceInfoVO deviceInfoVO);
    void retDeviceCap(String did, String cap);
    /**
     * result carries the device's answer as text, and the channel tells which stream it concerns.
     */
    void retSetDeviceQuality(String did, String channel, String result);
    void retGetDeviceQuality(String did, String channel, int mode);
    void retOpenStream(String did, String channel, String result);
    void retCloseStream(String did, String channel, String result);
    void retAudioStart(String did, String channel, String result);
    void retAudioStop(String did, String channel, String result);
    void retGetRecordInfoByMonth(String did, int result, String result2);
    void retGetRecordinfoByDay(String did, ArrayList<RecordListVO> recordList, String result);
    /**
     * Same reply as the three-argument overload, with the caller's GetRecordInfoByDayListener
     * passed along so the day's list can go back to whoever asked.
     */
    void retGetRecordinfoByDay(String did, ArrayList<RecordListVO> recordList, String result, DevRetCallback.GetRecordInfoByDayListener listener);
    void retPlaybackStart(String did, String result);
    void retPlaybackClose(String did, String result);
    void retPlaybackSeek(String did, String result);
    /**
     * Reply to a network-setting request; the type in netcfcVO tells whether its addresses are in
     * the numeric fields or the text fields.
     */
    void getNetcfg(String did, NetcfcVO netcfcVO, String result);
    void getNetcardInfo(String did, int ap, String result);
}
