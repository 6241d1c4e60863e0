/*
 * Holds one trigger option: a stored name, an on/off state and a name shown to the user.
 */
package com.bradelin.hdwificambrazil.model.advance;

public class TriggerBean {

    private String origialName;

    private boolean enable;

    private String showName;

    public TriggerBean() {
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, so null or any other
     * text leaves the trigger disabled.
     */
    public TriggerBean(String origialName, String enable, String showName) {
        this.origialName = origialName;
        this.enable = Boolean.parseBoolean(enable);
        this.showName = showName;
    }

    public String getOrigialName() {
        return origialName;
    }

    public void setOrigialName(String origialName) {
        this.origialName = origialName;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

}
