/*
 * Callbacks for the replies to device commands, with one method per reply kind. Most take the
 * device id and the reply payload as a string. A few carry raw bytes, an int status or no
 * arguments, and one overload passes the reply on to a per-call DevRetCallback listener. An
 * implementation receives each reply through the method named for that reply.
 */
package com.welteren.gcd10000.core.P2PInterface;

import com.welteren.gcd10000.core.DevRetCallback;

/**
 * Replies of the device commands, handed over by DevicesManage.receiveCmd (did = device id, data =
 * the JSON payload of the reply).
 */
public interface ISettingListener {

    /**
     * message carries the authentication reply for did.
     */
    void retAuth(String did, String message);
    void retAuthV2(String did, String message);
    void message(String did, String data);
    void retMsgNotify(String did, String data);
    void retGetFirewareDescList(String did, String data);
    void retModifyPwd(String did, String data);
    void retDeviceInfo(String did, String data);
    void retDeviceCap(String did, String data);
    void retOpenStream(String did, String data);
    void retCloseStream(String did, String data);
    void retAudioStart(String did, String data);
    void retAudioStop(String did, String data);
    /**
     * The only reply here that arrives as raw bytes, not text.
     */
    void retSnapshot(String did, byte[] data);
    void retGetDeviceTime(String did, String data);
    void retSetDeviceTime(String did, String data);
    void retGetDeviceQuality(String did, String data);
    void retSetDeviceQuality(String did, String data);
    /**
     * The device state comes as a plain int, not a payload string.
     */
    void vRetGetDeviceStatus(String did, int status);
    void retPTZCap(String did, String data);
    void retPTZNormal(String did, String data);
    void retPTZPreset(String did, String data);
    void retPTZTrack(String did, String data);
    void retPTZCruise(String did, String data);
    void retGetRecordInfoByMonth(String did, String data);
    void retGetRecordinfoByDay(String did, String data);
    /**
     * The same reply as the overload above, with a listener that receives either a list of
     * RecordListVO entries or a failure, for callers waiting on one answer.
     */
    void retGetRecordinfoByDay(String did, String message, DevRetCallback.GetRecordInfoByDayListener listener);
    void retPlaybackStart(String did, String data);
    void retPlaybackSpeed(String did, String data);
    void retPlaybackManageChannel(String did, String data);
    void retPlaybackSeek(String did, String data);
    void retPlaybackClose(String did, String data);
    void retPlaybackPause(String did, String data);
    void retGetRecordSchedule(String did, String data);
    void retSetRecordSchedule(String did, String data);
    void retGetIRcutSetting(String did, String data);
    void retSetIRcutSetting(String did, String data);
    void retGetSDcardInfo(String did, String data);
    void retFormatSDcard(String did, String data);
    void retGetSDcardFormattingProcess(String did, String data);
    void retTooManyClient(String did, String data);
    void resumeFactory(String did, String data);
    void startTalk(String did, String data);
    /**
     * Takes no device id or payload: it only signals that local playback has ended.
     */
    void retLocalPlaybackFinish();
    void speak(String did, String data);
    void stopTalk(String did, String data);
    void getMirrorMode(String did, String data);
    void setMirrorMode(String did, String data);
    void getEmailSetting(String did, String data);
    void setEmailSetting(String did, String data);
    void enterAPMode(String did, String data);
    void getNetcfg(String did, String data);
    void setNetcfg(String did, String data);
    void getWifiInfo(String did, String data);
    void setWifiInfo(String did, String data);
    void getAPList(String did, String data);
    void remoteReboot(String did, String data);
    void getNetcardInfo(String did, String data);
    void getMotion(String did, String data);
    void setMotion(String did, String data);
    void getDST(String did, String data);
    void setDST(String did, String data);
    /**
     * The only get or set method whose second parameter is named message; it still carries the
     * reply payload.
     */
    void getOSD(String did, String message);
    void setOSD(String did, String data);
    void getCodecCfg(String did, String data);
    void setCodecCfg(String did, String data);
    void getVencPrompt(String did, String data);
    void setVencPrompt(String did, String data);
    void getDeviceVersion(String did, String data);
    void setDeviceUpdate(String did, String data);
    void getLight(String did, String data);
    void setLight(String did, String data);
    void getChannelList(String did, String data);
    void setChannelList(String did, String data);
    void getChanelStatusList(String did, String data);
    void getDetectedDeviceList(String did, String data);
    /**
     * Takes the device id with two strings, http and tag, not a did and data pair.
     */
    void getSetConfigByHttp(String deviceId, String http, String tag);
    /**
     * Carries no arguments, like retLocalPlaybackFinish.
     */
    void retRemoteImageDownloadFinish();
    void retStartDownload(String did, String data);
    void retDownload(String did, String data);
    void retStopDownload(String did, String data);
    /**
     * The picture is the length bytes of camData starting at offset, not the whole array.
     */
    void getScreenShotByHttp(String deviceId, byte[] camData, int offset, int length);
    void getUpgradeStatus(String deviceId, String data);
    void startUpgrade(String deviceId, String data);
    /**
     * The upgrade methods name the device parameter deviceId; it is the same device id that the
     * other methods call did.
     */
    void stopUpgrade(String deviceId, String data);
}
