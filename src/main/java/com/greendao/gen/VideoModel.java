/*
 * Holds one recording row: a key, a time text, two Integer codes, a device id and a video location
 * text, with one field for each column and a getter and setter for each field.
 */
package com.greendao.gen;

/**
 * A recording kept on the phone: its file and the device it came from.
 */
public class VideoModel {
    /**
     * Null until the row is inserted, then the id SQLite assigned.
     */
    private Long id;
    private String ctime;
    /**
     * Boxed, so absent values stay null instead of 0.
     */
    private Integer type;
    private Integer state;
    private String deviceId;
    /**
     * Kept as given; nothing here checks the location or whether the file exists.
     */
    private String videoUrl;

    public VideoModel() {
    }

    public VideoModel(Long id, String ctime, Integer type, Integer state, String deviceId, String videoUrl) {
        this.id = id;
        this.ctime = ctime;
        this.type = type;
        this.state = state;
        this.deviceId = deviceId;
        this.videoUrl = videoUrl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
