package com.bradelin.hdwificambrazil.main.model;

/**
 * A channel row under its device in the remote-playback device picker.
 */
public class ChannelModel {
    /**
     * Display name only, such as "channel 2" for index 1; the index is the row's position.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
