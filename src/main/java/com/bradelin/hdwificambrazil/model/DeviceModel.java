/*
 * Holds one camera's identity, credentials and connection state, and runs its connection checks.
 * checState limits how often status requests go to the device library. refreshState stores results
 * that arrive back through DeviceCache and retries an offline device a limited number of times.
 * login starts credential verification. DeviceCache sets isServer, isFirstLocal and isFirstServer
 * to group entries by where they came from.
 */
package com.bradelin.hdwificambrazil.model;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.CamFileConfig;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.util.StringUtil;

public class DeviceModel {
    private String did;
    private String sid; //设备昵称
    private String ip;
    private String mac;
    private String psw = "";
    private String admin = "admin";
    /**
     * Filled from the device-info broadcast through DeviceCache.refreshChannelNum.
     */
    private String channelNum = "";

    /**
     * 0:连接中
     * 1:连接中
     * 2:连接成功
     * -1:离线
     * -2:账号或密码错误
     */
    private int state = 0;
    /**
     * Time of the last status request; once it is more than 30 seconds old, checState resets the
     * throttle and the retry count.
     */
    private long lastConnectionTime = 0;
    /**
     * Drives the 5-second throttle; checkToRetry sets it to 0 so the next checState always sends a
     * request.
     */
    private long lastCheckTime = 0;
    /**
     * Counts offline retries; checkToRetry stops once the count exceeds 5.
     */
    private int retryNumn = 0; //自动重连次数
    private boolean isFirstLocal = false;
    private boolean isFirstServer = false;
    private boolean isServer = false;
    private boolean isRegister = false;

    public DeviceModel(){
        super();
    }


    public DeviceModel(String did) {
        super();
        this.did = did;
    }

    /**
     * Set from the server record's id in DeviceCache.addServerData.
     */
    private long serverId;

    private String imageQuilityValue;

    public DeviceModel(String did, String sid) {
        super();
        this.did = did;
        this.sid = sid;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * Returns the nickname, or when it is empty the six characters of did from index 7 to 12,
     * which needs a did of at least 13 characters.
     */
    public String getSid() {
        if (!StringUtil.isEmpty(sid)){
            return sid;
        }
        if (StringUtil.isEmpty(sid)){
            return did.substring(7,13);
        }
        return sid;
    }
    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getPsw() {
        return psw;
    }
    public void setPsw(String psw) {
        this.psw = psw;
    }

    public int getState() {
        return state;
    }
    public void setState(int state) {
        this.state = state;
    }

    public String getAdmin() {
        return admin;
    }
    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public boolean isRegister() {
        return isRegister;
    }

    public void setRegister(boolean register) {
        isRegister = register;
    }

    public String getChannelNum() {
        return channelNum;
    }

    public void setChannelNum(String channelNum) {
        this.channelNum = channelNum;
    }

    public long getLastConnectionTime() {
        return lastConnectionTime;
    }

    public void setLastConnectionTime(long lastConnectionTime) {
        this.lastConnectionTime = lastConnectionTime;
    }

    /**
     * The path is built from did alone, so entries with the same did share one image file.
     */
    public String getDeviceImageUrl(){
        return CamFileConfig.getDeviceImageDir() + "/" + did + ".cache"; //通过did来唯一标识图片地址
    }

    /**
     * States 0 and 1 both show connecting, 2 shows connected, -1 offline and -2 wrong password;
     * any other value gives an empty string.
     */
    public String getStateString(){
        if (state == 0){ //连接中
            return ResourceUtils.getString(R.string.tips_wifi_connecting);
        }else if (state == -2){ //用户名密码错误
            return ResourceUtils.getString(R.string.tips_wifi_wrongpassword);
        }else if (state == 2){
            return ResourceUtils.getString(R.string.connstus_connected);
        }else if (state == 1){
            return ResourceUtils.getString(R.string.tips_wifi_connecting);
        }else if (state == -1){
            return ResourceUtils.getString(R.string.deviceoffline);
        }
        return "";
    }

    //检查终端相关状态
    public synchronized  void checState(){
        if (System.currentTimeMillis() - lastConnectionTime >30 *1000){
            lastCheckTime = 0;
            retryNumn = 0;
        }
        if (System.currentTimeMillis() - lastCheckTime < 5 *1000){ //5s之内不重复检测
            return;
        }
        checkConnectionState();
    }

    public void login(){
        LogUtil.d("设备登录："+did+"----"+admin);
        //连接设备

        DevicesManage.getInstance().verification(did,admin,psw);
    }

    /**
     * Stamps both times before asking for the status, so calls made while the answer is pending
     * are throttled.
     */
    private synchronized  void checkConnectionState(){
            this.lastCheckTime = System.currentTimeMillis();
            this.lastConnectionTime = System.currentTimeMillis();
            DevicesManage.getInstance().checkStatus(did);

    }

    /**
     * Called through DeviceCache with the state a broadcast reported.
     */
    public void refreshState(int state){
        this.state = state;
        checkToRetry();
    }


    //针对离线情况重新重连
    private void checkToRetry(){
        if (state != -1){
            return;
        }
        if (retryNumn > 5){
            return;
        }
        lastCheckTime = 0;
        retryNumn ++ ;
        checState();
    }

    public boolean isServer() {
        return isServer;
    }

    public void setServer(boolean server) {
        isServer = server;
    }

    public boolean isFirstLocal() {
        return isFirstLocal;
    }

    public void setFirstLocal(boolean firstLocal) {
        isFirstLocal = firstLocal;
    }

    public boolean isFirstServer() {
        return isFirstServer;
    }

    public void setFirstServer(boolean firstServer) {
        isFirstServer = firstServer;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public void setImageQuilityValue(String imageQuilityValue){
        this.imageQuilityValue = imageQuilityValue;
    }
    /**
     * Maps "5" to 0, "1" to 1, "6" to 2 and anything else to -1; needs a non-null value set
     * through setImageQuilityValue.
     */
    public int getImageQuility(){
        if (imageQuilityValue.equals("5")){
            return 0;
        }else if (imageQuilityValue.equals("1")){
            return 1;
        }else if (imageQuilityValue.equals("6")){
            return 2;
        }
        return -1;
    }
}
