/*
 * Server response whose data list DeviceCache.addServerData reads; a null or empty list still
 * clears server entries but adds none.
 */
package com.bradelin.hdwificambrazil.model;

import com.bradelin.hdwificambrazil.base.model.BaseResultModel;

import java.util.List;

public class UserDeviceResult extends BaseResultModel{
    private List<UserDeviceModel> data;

    public List<UserDeviceModel> getData() {
        return data;
    }

    public void setData(List<UserDeviceModel> data) {
        this.data = data;
    }
}
