/*
 * Serializable holder for one device group in the channel picker: its name, its channel list and a
 * group selection flag, passed back through an Intent in edit mode.
 */
package com.bradelin.hdwificambrazil.main.favorite;

import java.io.Serializable;
import java.util.List;

//收藏的设备列表
public class FavoriteDeviceListModel implements Serializable {

    private String fname;//设备名称

    private boolean isSelect;//是否被选中

    private List<AisleModel> aisleModels;

    /**
     * Channel count from the device; setLocalData creates this many channels, and 0 when none is
     * reported.
     */
    private Integer channel;


    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public List<AisleModel> getAisleModels() {
        return aisleModels;
    }

    public void setAisleModels(List<AisleModel> aisleModels) {
        this.aisleModels = aisleModels;
    }

    public Integer getChannel() {
        return channel;
    }

    public void setChannel(Integer channel) {
        this.channel = channel;
    }

}
