/*
 * Builds a selectable two-level list of cached devices and their channels. The integer
 * "isRemotePlay" extra picks what the submit button does: mode 1 saves the chosen channels as a
 * new favorite, mode 4 hands the chosen device groups back to the caller, mode 2 hides the button,
 * and any other value only shows a toast. initView reads the mode and its extras, initData builds
 * the groups from DeviceCache and wires the channel toggle, and onClick reads the selection back.
 * The group list is shared by reference with FavoriteDeviceListAdapter, so each change is followed
 * by notifyDataSetChanged. A group's flag is kept in step with its channels by the child click
 * handler and the adapter's group checkbox.
 */
package com.bradelin.hdwificambrazil.main.favorite;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.greendao.gen.FavoriteModel;
import com.bradelin.hdwificambrazil.HdwificambrazilApplication;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.base.BaseEvent;
import com.bradelin.hdwificambrazil.greendao.GreenDaoUtilsWrapper;
import com.bradelin.hdwificambrazil.model.DeviceCache;
import com.bradelin.hdwificambrazil.model.DeviceModel;
import com.bradelin.hdwificambrazil.user.model.UserModel;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.util.ToastUtil;
import com.bradelin.hdwificambrazil.view.ButtonBgUi;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FavoriteDeviceListActivity extends BaseActivity implements View.OnClickListener {

    private ExpandableListView expandableListView;
    private FavoriteDeviceListAdapter adapter;
    /**
     * One entry per cached device, filled by setLocalData; the same list object is given to the
     * adapter, so it is changed in place and never reassigned.
     */
    private List<FavoriteDeviceListModel> spaceModels = new ArrayList<>();
    private ButtonBgUi btn_submit;//开启播放
    /**
     * Read from the intent in initView with 1 as the default; the code acts on 1 (save a new
     * favorite), 2 (hide the submit button) and 4 (edit: return the selection), and treats other
     * values as the live-view toast case.
     */
    private Integer isRemotePlay = 1;//isRemotePlay 判断是开启回放还是直播
    /**
     * Name for the new favorite; read only in mode 1.
     */
    private String devName;
    /**
     * Channels already in the favorite being edited; set only in mode 4 and left null otherwise,
     * which skips preselection in setLocalData.
     */
    private ArrayList<AisleModel> aisleModelLists =null;

    public static FavoriteDeviceListActivity newInstance() {
        return new FavoriteDeviceListActivity();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_favorite_device_list);
        isRemotePlay = getIntent().getIntExtra("isRemotePlay", 1);
        //添加完成一个按钮
        if(isRemotePlay==1){
            devName = getIntent().getStringExtra("Rename");
        }
        //编辑添加设备所需要的数据
        if(isRemotePlay==4){
            aisleModelLists=(ArrayList<AisleModel>)getIntent().getSerializableExtra("aisleModelLists");
        }
        String title=getIntent().getStringExtra("title");
        // A missing or empty title extra falls back to the channel list string.
        setTitle(TextUtils.isEmpty(title)?ResourceUtils.getString(R.string.channel_list):title);
        setLeftImageVisibility(View.VISIBLE);
        showRightImage(R.drawable.refresh_press);
        expandableListView = (ExpandableListView) findViewById(R.id.contacts_detail_list);
        btn_submit = (ButtonBgUi) findViewById(R.id.btn_submit);
        // Modes 1 and 4 label the button OK, mode 2 hides it, and any other mode labels it as
        // starting playback.
        btn_submit.setVisibility(isRemotePlay == 2 ? View.GONE : View.VISIBLE);
        btn_submit.setText(ResourceUtils.getString((isRemotePlay == 1||isRemotePlay==4) ? R.string.ok : R.string.begin_playBack_view));
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onRightBtnClick(View view) {
        // Only shows the loading dialog for 500 ms; the list is not rebuilt here.
        loadingDialog.showDialog();
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.closeDialog();
            }
        }, 500);
    }

    @Override
    public void initData() {
        adapter = new FavoriteDeviceListAdapter(this, spaceModels);
        expandableListView.setAdapter(adapter);
        expandableListView.setGroupIndicator(null);
        // Filled after the adapter is attached; setLocalData ends with notifyDataSetChanged so the
        // rows appear.
        getDataList();

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPos, int childPos, long id) {
                // Toggles the tapped channel, then recomputes the group flag: the loop clears it
                // and turns it back on at the first selected channel, so for a group whose second
                // of three channels is on, the flag ends true after two iterations.
                AisleModel aisleModel =spaceModels.get(groupPos).getAisleModels().get(childPos);
                aisleModel.setSelect(!aisleModel.isSelect());
                for(int i=0;i< spaceModels.get(groupPos).getAisleModels().size(); i++) {
                    spaceModels.get(groupPos).setSelect(false);
                    if( spaceModels.get(groupPos).getAisleModels().get(i).isSelect()){
                        spaceModels.get(groupPos).setSelect(true);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                // Returning true marks the click as handled.
                return true;
            }
        });

    }

    public void getDataList() {
        setLocalData();
    }


    //从本地数据中获取需要的
    private void setLocalData() {
        // Each cached device becomes one group, in list order; spaceModels is appended to and not
        // cleared first.
        for (int i = 0; i < DeviceCache.Instance().getDeviceList().size(); i++) {
            DeviceModel deviceModel =DeviceCache.Instance().getDeviceList().get(i);
            FavoriteDeviceListModel favoriteDeviceListModel = new FavoriteDeviceListModel();
            favoriteDeviceListModel.setFname(DeviceCache.Instance().getDeviceList().get(i).getSid());
            // An empty channel count gives 0 channels; otherwise the string is parsed, so "4"
            // yields 4.
            favoriteDeviceListModel.setChannel(TextUtils.isEmpty(deviceModel.getChannelNum()) ? 0 : Integer.valueOf(deviceModel.getChannelNum()));
            favoriteDeviceListModel.setSelect(false);
            List<AisleModel> aisleModels = new ArrayList<>();
            // Only devices with state 2 get channel children; others keep an empty list, which the
            // adapter draws greyed.
            if (deviceModel.getState() == 2) {
                // Channels are numbered from 1, so a count of 4 produces four names, the channel
                // string followed by 1 to 4.
                for (int j = 1; j <= favoriteDeviceListModel.getChannel(); j++) {
                    AisleModel face = new AisleModel();
                    face.setAisleName(ResourceUtils.getString(R.string.channel) + (j));
                    face.setDevname(deviceModel.getSid());
                    face.setDid(deviceModel.getDid());
                    face.setSelect(false);
                    //一下是如何判断是否选择的逻辑
                    //一下是如果进来是编辑
                    if(aisleModelLists!=null){
                        // Matching is by device id and channel name, so only the saved channels of
                        // a device are preselected.
                        for (AisleModel aisleModel:aisleModelLists) {
                            if(aisleModel.getDid().equals(deviceModel.getDid())&&face.getAisleName().equals(aisleModel.getAisleName())){
                                face.setSelect(true);
                                // Marking the group as well makes getSeleceFavoriteModel include
                                // this device even if the user changes nothing.
                                favoriteDeviceListModel.setSelect(true);
                            }
                        }
                    }
                    aisleModels.add(face);
                }
            }
            favoriteDeviceListModel.setAisleModels(aisleModels);
            spaceModels.add(favoriteDeviceListModel);
        }

        adapter.notifyDataSetChanged();

    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_submit) {
            // Mode 1 flattens the selected channels of every selected group into one new
            // FavoriteModel named devName, stores it through greenDAO and closes.
            if (isRemotePlay == 1) {
                ArrayList<FavoriteDeviceListModel> arrayList=getSeleceFavoriteModel();
                if(arrayList==null||arrayList.size()==0){
                    ToastUtil.s(ResourceUtils.getString(R.string.ple_add_channel_at_least));
                    return;
                }
                List<AisleModel> listaislex = new ArrayList<>();
                FavoriteModel favoritemodel = new FavoriteModel();
                favoritemodel.setFname(devName);
                for (int i = 0; i <arrayList.size() ; i++) {
                    for (int j = 0; j <arrayList.get(i).getAisleModels().size() ; j++) {
                        if(arrayList.get(i).getAisleModels().get(j).isSelect()){
                            listaislex.add(arrayList.get(i).getAisleModels().get(j));
                        }
                    }
                }
                favoritemodel.setAisleModels(listaislex);
                // The timestamp is the current epoch milliseconds stored as a string.
                favoritemodel.setFtime(System.currentTimeMillis()+"");
                UserModel userModel=HdwificambrazilApplication.Instance().getUserModel();
                // Without a logged-in user the favorite is stored under user id "0".
                favoritemodel.setUserid(userModel!=null?userModel.getUserId():"0");
                GreenDaoUtilsWrapper.insert(favoritemodel);
                //添加成功事件通知
                EventBus.getDefault().postSticky(new BaseEvent(10005));
                FavoriteDeviceListActivity.this.finish();
            } else if(isRemotePlay == 4){
                LogUtil.d("收藏列表过来,返回值回去");
                ArrayList<FavoriteDeviceListModel> arrayList=getSeleceFavoriteModel();
                if(arrayList==null||arrayList.size()==0){
                    ToastUtil.s(ResourceUtils.getString(R.string.ple_add_channel_at_least));
                    return;
                }
                // Whole groups are returned, unselected channels included; the caller filters by
                // each channel's flag.
                Intent intent =new Intent();
                //返回值往上一级返回
                intent.putExtra("deviceModel",arrayList);
                setResult(RESULT_OK,intent);
                finish();

            } else{
                // Any other mode only shows the live-view toast.
                ToastUtil.s(R.string.begin_live_view);
            }
        }


    }

    /**
     * Collects the groups whose flag is set; it returns a new list each time, and an empty list
     * means nothing is chosen.
     */
    private ArrayList<FavoriteDeviceListModel> getSeleceFavoriteModel() {
        ArrayList<FavoriteDeviceListModel> arrayList = new ArrayList<>();
        for (int i = 0; i < spaceModels.size(); i++) {
            if (spaceModels.get(i).isSelect()) {
                arrayList.add(spaceModels.get(i));
            }
        }
        return arrayList;
    }

}
