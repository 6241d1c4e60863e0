package com.bradelin.hdwificambrazil.main.model;

/**
 * One cell of the live-preview grid: the device shown there and its channel; an empty cell has no
 * did.
 */
public class DevicesModel {
    private String did;
    /**
     * Means something only while did is set; as an int it defaults to 0.
     */
    private int channel;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }
}
