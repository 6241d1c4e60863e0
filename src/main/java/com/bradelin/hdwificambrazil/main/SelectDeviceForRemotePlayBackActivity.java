package com.bradelin.hdwificambrazil.main;

import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.main.model.ChannelModel;
import com.bradelin.hdwificambrazil.main.model.DeviceAndChannelSelectModel;
import com.bradelin.hdwificambrazil.main.model.SelectDeviceForRemotePlayBackAdapter;
import com.bradelin.hdwificambrazil.model.DeviceCache;
import com.bradelin.hdwificambrazil.model.DeviceModel;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every cached device as an expandable group with one child per channel, for a live cell or
 * remote playback to pick from. The pick is left in the preferences the callers read on resume:
 * "targetId" (the device), "<did>channelNum" (its channel, from 0) and "initNum" (how many of its
 * channels to show, here the one picked). With the "onlyDevice" extra a device row picks the
 * device itself, on its first channel.
 */
public class SelectDeviceForRemotePlayBackActivity extends BaseActivity {

    private ExpandableListView expandableListView;
    private SelectDeviceForRemotePlayBackAdapter adapter;
    private List<DeviceAndChannelSelectModel> dataList = new ArrayList<>();
    /**
     * True when the caller wants a device rather than one of its channels.
     */
    private boolean onlyDevice;

    @Override
    public void initView() {
        setContentView(R.layout.activity_select_device_for_remote_playback);
        setTitle(ResourceUtils.getString(R.string.select_device_title));
        setLeftImageVisibility(View.VISIBLE);
        onlyDevice = getIntent().getBooleanExtra("onlyDevice", false);
        expandableListView = (ExpandableListView) findViewById(R.id.select_device_list);
    }

    @Override
    public void initData() {
        for (DeviceModel deviceModel : DeviceCache.Instance().getDeviceList()) {
            DeviceAndChannelSelectModel model = new DeviceAndChannelSelectModel();
            model.setDevice(deviceModel);
            // The channel count comes from the device's info reply; an unknown count gives none.
            int count = TextUtils.isEmpty(deviceModel.getChannelNum()) ? 0 : Integer.parseInt(deviceModel.getChannelNum());
            List<ChannelModel> channels = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ChannelModel channel = new ChannelModel();
                // Names count from 1 but the saved index counts from 0, so "channel 1" is index 0.
                channel.setName(ResourceUtils.getString(R.string.channel) + (i + 1));
                channels.add(channel);
            }
            model.setChannelModelList(channels);
            dataList.add(model);
        }
        adapter = new SelectDeviceForRemotePlayBackAdapter(this, dataList);
        expandableListView.setAdapter(adapter);
        expandableListView.setGroupIndicator(null);

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // False leaves the click to the list, which expands or collapses the group; true
                // takes it as a pick.
                if (!onlyDevice) {
                    return false;
                }
                // The device's first channel.
                select(dataList.get(groupPosition).getDevice(), 0);
                return true;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // childPosition is the channel index, since the children are built in channel
                // order.
                select(dataList.get(groupPosition).getDevice(), childPosition);
                return true;
            }
        });
    }

    /**
     * Saves the pick as strings and returns RESULT_OK. The channel key is the did with
     * "channelNum" appended: did "A1" and channel 2 give "A1channelNum" = "2". initNum is always
     * "1".
     */
    private void select(DeviceModel device, int channel) {
        SPUtil.put("targetId", device.getDid());
        SPUtil.put(device.getDid() + "channelNum", "" + channel);
        SPUtil.put("initNum", "1");
        setResult(RESULT_OK);
        finish();
    }
}
