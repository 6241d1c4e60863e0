/*
 * Keeps one shared, ordered list of camera entries. It merges devices saved in shared preferences
 * with devices returned by the server, and notifies registered listeners when an entry is added,
 * updated or removed. init loads the saved list at start-up, and addServerData puts the server
 * devices at the head. The add, update and remove methods keep the list and storage in step, and
 * only entries whose isServer flag is false are written back. Connection results that
 * MyBroadcastReceiver reports reach the entries through refreshState, toLogin and
 * refreshChannelNum.
 */
package com.bradelin.hdwificambrazil.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradelin.hdwificambrazil.HdwificambrazilApplication;
import com.bradelin.hdwificambrazil.util.GsonUtil;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.util.SPUtil;
import com.bradelin.hdwificambrazil.util.StringUtil;
import com.velleno.pushcore.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeviceCache {
    /**
     * Server entries and new entries are inserted at index 0, so they sit ahead of older ones;
     * getDeviceList hands out this same list object.
     */
    private List<DeviceModel> deviceList;
    /**
     * Keyed by caller-chosen strings; registering again with the same key replaces the earlier
     * listener, and callListener notifies every listener in the map.
     */
    private Map<String,DeviceStateChangeListener> listeners;
    private static DeviceCache instance;

    private DeviceCache(){
        deviceList = new ArrayList<DeviceModel>();
        listeners = new HashMap<String,DeviceStateChangeListener>();
    }

    /**
     * Creates the shared cache on the first call and returns the same object on later calls.
     */
    public static DeviceCache Instance(){
        if (null == instance){
            instance = new DeviceCache();
        }
        return instance;
    }

    public void registerListener(String key,DeviceStateChangeListener listener){
        listeners.put(key,listener);
    }

    public void destoryListener(String key){
        listeners.remove(key);
    }

    //APP启动时初始化
    public void init(){
        Gson gson = new Gson();
        // Reads the JSON that saveToLocal writes; a missing or empty value leaves in place the
        // empty list built by the constructor.
        String json = (String) SPUtil.get("deviceList","");
        if (!StringUtil.isEmpty(json)){
            deviceList = gson.fromJson(json, new TypeToken<List<DeviceModel>>() {}.getType());
            // removeDuplicate also turns a null parse result into an empty list, so the list is
            // never null after this line.
            deviceList = removeDuplicate(deviceList); //去除重复数据,保持顺序
            LogUtil.d("初始化的数据："+ GsonUtil.objToString(deviceList));
        }
        if (null != deviceList && deviceList.size()>0){
            for (DeviceModel item: deviceList){
                // Saved state values come from an earlier connection, so each entry starts over at
                // 0 (connecting).
                item.setState(0); //初始化终端状态
            }
        }
    }

    /**
     * Replaces the server entries with fresh ones from result. Old server entries are dropped,
     * local entries whose did the server also returns are dropped, and each server device is then
     * inserted at index 0. Because every insert goes to the head, server order is reversed: server
     * list A,B,C gives C,B,A, followed by the remaining local entries.
     */
    public void addServerData(UserDeviceResult result){
        //移除服务端的数据
        if (null !=deviceList && deviceList.size() >0) {
            Iterator<DeviceModel> uIte = deviceList.iterator();
            while (uIte.hasNext()) {
                DeviceModel localItem = uIte.next();
                if (localItem.isServer()) {
                    uIte.remove();
                }
                //本地和服务端都有的移除
                if (!localItem.isServer()){
                    if (null !=result && null != result.getData() && result.getData().size()>0){
                        for (UserDeviceModel serverItem: result.getData()){
                            if (serverItem.getDid().equals(localItem.getDid())){
                                uIte.remove();
                            }
                        }
                    }
                }
            }
        }

        if (null !=result && null != result.getData() && result.getData().size()>0) {
            for (UserDeviceModel item : result.getData()) {
                DeviceModel info = new DeviceModel();
                info.setDid(item.getDid());
                info.setAdmin("admin");
                info.setPsw(item.getPwd());
                info.setServer(true);
                info.setState(0);
                info.setServerId(item.getId());
                // The alias becomes the nickname; when it is empty, getSid falls back to part of
                // the did.
                info.setSid(item.getAlias());

                deviceList.add(0, info); //添加服务端的数据到列表头部
            }
        }
    }

    //检测注册状态
    public void checkRegisterNotice(String did){
        DeviceModel model = getDeviceItem(did);
        // Only a known device whose register flag is still false is subscribed; setRegisterState
        // is what changes that flag.
        if (model !=null && !model.isRegister()){
            // The push subscription runs on its own thread and passes the current activity and the
            // application handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PushManager.getInstance().subOrUnSub(HdwificambrazilApplication.Instance().getCurrentActivity(), HdwificambrazilApplication.Instance().mHandler, "HDCamPro", did, true, "");
                }
            }).start();
        }
    }

    /**
     * Keeps the first entry for each did and preserves the original order: dids A,B,A,C give
     * A,B,C. A null or empty input returns a new empty list. The first element is copied before
     * the loop, so the loop finds it already present and skips it.
     */
    public List<DeviceModel> removeDuplicate(List<DeviceModel> list) {
        List<DeviceModel> ret = new ArrayList<>();
        if (null == list || list.size() == 0)
        {
            return ret;
        }
        ret.add(list.get(0));

        for (DeviceModel model : list)
        {
            boolean isExist = false;
            for (DeviceModel set_model : ret)
            {
                if (set_model.getDid().equals(model.getDid()))
                {
                    isExist = true;
                }
            }
            if (!isExist)
            {
                ret.add(model);
            }
        }
        return ret;
    }

    /**
     * Writes under the same key that init reads; server entries are left out because addServerData
     * supplies them.
     */
    public void saveToLocal(){
        // The local devices are collected on the calling thread; only the write runs on a new
        // thread.
        final List<DeviceModel> list = new ArrayList<>();
        for (DeviceModel item:deviceList){
            //只缓存本地数据
            if (!item.isServer()) {
                list.add(item);
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                SPUtil.put("deviceList", GsonUtil.objToString(list));
            }
        }).start();

    }

    //检查终端状态
    public void refreshState(){
        // Each entry's own 5-second throttle in checState decides whether a status request is
        // really sent.
        for (DeviceModel info: deviceList){
            info.checState();
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller change the cache.
     */
    public List<DeviceModel> getDeviceList(){
        return deviceList;
    }

    /**
     * Sets the grouping flags. The first item gets firstServer or firstLocal according to its own
     * isServer flag. Any later item whose isServer differs from the item before it gets
     * firstLocal. For example, server, server, local, local marks item 0 as firstServer and item 2
     * as firstLocal.
     */
    public void countFirstTip(){
        boolean preItemFlag = false;
        int i =0;
        for (DeviceModel item : deviceList){
            // Both flags are cleared first so that marks from an earlier pass don't remain.
            item.setFirstLocal(false);
            item.setFirstServer(false);
            if (i==0){ //第一条是服务端的加Server提示
                if (item.isServer()){
                    item.setFirstServer(true);
                }else {
                    item.setFirstLocal(true);
                }
            }
            // The first item is skipped here; its flag is set above.
            if (i > 0 && preItemFlag != item.isServer()){
                item.setFirstLocal(true);
            }
            preItemFlag = item.isServer();
            i++;
        }
    }

    /**
     * 检查设备是否在列表中
     * @return
     */
    public boolean isInList(String did){
        if (null == deviceList || deviceList.size() ==0)
        {
            return false;
        }
        // True if any entry has this did; the loop does not stop at the first hit.
        boolean isAdded = false;
        for (DeviceModel model: deviceList){
            if (did.equals(model.getDid()))
            {
                isAdded = true;
            }
        }
        return isAdded;
    }

    /**
     * If entries with the same did exist, copies the nickname, password and admin into each of
     * them and notifies an update. Otherwise inserts info at the head and notifies an add. In both
     * cases the local entries are saved and a status check starts on info itself, which is the
     * passed object even when a list entry was updated.
     */
    public void saveOrUpdateDevice(DeviceModel info){
        boolean isAdded = false;
        for (DeviceModel model: deviceList){
            if (info.getDid().equals(model.getDid()))
            {
                model.setSid(info.getSid());
                model.setPsw(info.getPsw());
                model.setAdmin(info.getAdmin());
                isAdded = true;
            }
        }
        if (isAdded){
            callListener(0,info.getDid());
        }else {
            deviceList.add(0,info);
            callListener(1,info.getDid());
        }
        saveToLocal();
        info.checState();
    }

    /**
     * 添加设备
     * @param info
     * @return 添加结果
     */
    public boolean addDevice(DeviceModel info){
        // A did already in the list is rejected with false and no notification; a new entry goes
        // to the head, is notified as an add and gets a status check.
        boolean isAdded = false;
        for (DeviceModel model: deviceList){
            if (info.getDid().equals(model.getDid()))
            {
                isAdded = true;
            }
        }
        if (isAdded){
            return false;
        }
        deviceList.add(0,info);
        if (!info.isServer()){ //服务器的数据不进行本地缓存
            saveToLocal();
        }
        callListener(1,info.getDid());
        info.checState();
        return true;
    }

    // type: 0 更新, 1 添加, 2 删除
    private void callListener(int type,String key){
        for (Map.Entry<String, DeviceStateChangeListener> entry : listeners.entrySet()) {
            if (type == 0){
                entry.getValue().onDeviceUpdate(key);
            }else if(type == 1){
                entry.getValue().onDeviceAdd(key);
            }else if (type == 2){
                entry.getValue().onDeviceRemove(key);
            }
        }
    }

    /**
     * Removes the first entry with this did. The break right after remove stops the for-each loop
     * before its iterator advances again, which would throw ConcurrentModificationException.
     */
    public void removeDevice(String did){
        for (DeviceModel model: deviceList){
            if (did.equals(model.getDid()))
            {
                deviceList.remove(model);
                saveToLocal();
                callListener(2,did);
                break;
            }
        }
    }

    /**
     * Returns the first entry with this did, or null when none matches; a null did throws because
     * did.equals is called.
     */
    public DeviceModel getDeviceItem(String did){
        for (DeviceModel model: deviceList){
            if (did.equals(model.getDid()))
            {
                return model;
            }
        }
        return null;
    }

    /**
     * Applies the state only to the first matching entry whose state differs. A repeated report of
     * the same state therefore neither reaches model.refreshState nor notifies listeners.
     */
    public void refreshState(String did, int state){
        for (DeviceModel model: deviceList){
            if (did.equals(model.getDid()) && model.getState() != state)
            {
                model.refreshState(state);
                callListener(0,did);
                break;
            }
        }
    }

    /**
     * 刷新通道数值
     * @param did 设备号
     * @param channelNum 通道数
     */
    public void refreshChannelNum(String did, String channelNum){
        // Stores the reported channel count on the first matching entry without notifying
        // listeners.
        for (DeviceModel model: deviceList){
            if (did.equals(model.getDid()))
            {
                model.setChannelNum(channelNum);
                break;
            }
        }
    }

    public boolean isAddingSuccess = false;
    /**
     * Sets the flag on the first matching entry; an unknown did is ignored.
     */
    public void setRegisterState(String did,boolean isSuccess){

        DeviceModel info = getDeviceItem(did);
        if (info != null){
            info.setRegister(isSuccess);
        }
    }

    /**
     * 设备登录调用此方法
     * @param did
     */
    public void toLogin(String did){
        // Starts verification for the first matching entry; the result comes back later as an auth
        // broadcast.
        for (DeviceModel model: deviceList){
            if (did.equals(model.getDid()))
            {
                model.login();
                break;
            }
        }
    }

    /**
     * Turns a local entry into a server entry. The first local entry with this did is removed, and
     * a new server entry that carries its channel count, register flag, state and password is put
     * at the head. The add notification is sent even when no local entry matched.
     */
    public void updateDeviceToServer(String did){
        DeviceModel localModel = null;
        Iterator<DeviceModel> iterator = this.deviceList.iterator();
        while (iterator.hasNext()){
            localModel = iterator.next();
            if (!localModel.isServer() && localModel.getDid().equals(did)){
                iterator.remove();
                break;
            }
            // Cleared on every non-match, so after the loop localModel is non-null only when a
            // local entry was found and removed.
            localModel = null;
        }
        DeviceModel info = null;
        if (localModel != null){
            info = new DeviceModel(did);
            info.setServer(true);
            info.setAdmin("admin");
            info.setChannelNum(localModel.getChannelNum());
            info.setRegister(localModel.isRegister());
            info.setState(localModel.getState());
            info.setPsw(localModel.getPsw());
            //加入到头
            deviceList.add(0, info);
        }
        callListener(1, did);
    }




}
