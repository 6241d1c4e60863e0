/*
 * Pairs an infrared-cut mode's device key with its label from string resources. The static
 * getInfraredSettingModel builds the five known modes, so a caller can show the labels and use the
 * key of the chosen entry.
 */
package com.bradelin.hdwificambrazil.setting.model;

import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class InfraredSettingModel {

    private String infraredKey;
    private String infraredValue;

    public InfraredSettingModel(String infraredKey, String infraredValue) {
        this.infraredKey = infraredKey;
        this.infraredValue = infraredValue;
    }

    public String getInfraredKey() {
        return infraredKey;
    }

    public void setInfraredKey(String infraredKey) {
        this.infraredKey = infraredKey;
    }

    public String getInfraredValue() {
        return infraredValue;
    }

    public void setInfraredValue(String infraredValue) {
        this.infraredValue = infraredValue;
    }

    /**
     * The IR cut modes: the device's Mode value and its label.
     */
    public static List<InfraredSettingModel> getInfraredSettingModel() {
        // A new list is built on each call, in the order passivity, day, night, initiative, time;
        // an index picked from the labels maps to the key at that same index.
        List<InfraredSettingModel> lists = new ArrayList<>();
        lists.add(new InfraredSettingModel("passivity", ResourceUtils.getString(R.string.dev_ircut_mode_auto_passive)));
        lists.add(new InfraredSettingModel("day", ResourceUtils.getString(R.string.dev_ircut_mode_daytime)));
        lists.add(new InfraredSettingModel("night", ResourceUtils.getString(R.string.dev_ircut_mode_night)));
        lists.add(new InfraredSettingModel("initiative", ResourceUtils.getString(R.string.dev_ircut_mode_auto_active)));
        lists.add(new InfraredSettingModel("time", ResourceUtils.getString(R.string.dev_ircut_mode_timing)));
        return lists;
    }
}
