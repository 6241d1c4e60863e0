/*
 * Holds a channel name with its device's name and did, plus a selection flag that the selection
 * screens toggle.
 */
package com.bradelin.hdwificambrazil.main.favorite;

import java.io.Serializable;

/**
 * One channel of a device inside a favourite; stored with its favourite and passed in Intents.
 */
public class AisleModel implements Serializable {
    private String aisleName;
    private String devname;
    private String did;
    /**
     * No serialVersionUID is declared, so Java derives one from the class shape, and changing the
     * fields can stop earlier serialized copies from reading back.
     */
    private boolean isSelect;

    public String getAisleName() {
        return aisleName;
    }

    public void setAisleName(String aisleName) {
        this.aisleName = aisleName;
    }

    public String getDevname() {
        return devname;
    }

    public void setDevname(String devname) {
        this.devname = devname;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
