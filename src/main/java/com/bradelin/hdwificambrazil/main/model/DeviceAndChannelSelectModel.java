/*
 * Pairs one device with its channels, so the remote playback selection adapter can show the device
 * as a group and each channel as a child.
 */
package com.bradelin.hdwificambrazil.main.model;

import com.bradelin.hdwificambrazil.model.DeviceModel;

import java.util.List;

/**
 * 设备及该设备下的通道。
 */
public class DeviceAndChannelSelectModel {
    private DeviceModel device;
    /**
     * The adapter reads this list without a null check.
     */
    private List<ChannelModel> channelModelList;

    public List<ChannelModel> getChannelModelList() {
        return channelModelList;
    }

    public void setChannelModelList(List<ChannelModel> channelModelList) {
        this.channelModelList = channelModelList;
    }

    public DeviceModel getDevice() {
        return device;
    }

    public void setDevice(DeviceModel device) {
        this.device = device;
    }
}
