package com.bradelin.hdwificambrazil.setting.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Key/value pair with both sides kept as strings.
 */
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
     * Always returns a new empty mutable list; callers must fill it themselves.
     */
    public static List<InfraredSettingModel> getInfraredSettingModel() {
        List<InfraredSettingModel> lists = new ArrayList<>();
        return lists;
    }
}
