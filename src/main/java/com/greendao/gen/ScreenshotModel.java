/*
 * Holds one SCREENSHOT_MODEL row: a key, a time text, two Integer codes, a device id and an image
 * location text. ScreenshotModelDao builds it with the all-field constructor and refills it
 * through the setters.
 */
package com.greendao.gen;

/**
 * A picture taken from a device stream and kept on the phone.
 */
public class ScreenshotModel {
    /**
     * Null until the row is inserted, then the id SQLite assigned.
     */
    private Long id;
    private String ctime;
    /**
     * Boxed, so a NULL column reads back as null instead of 0.
     */
    private Integer type;
    private Integer state;
    private String deviceId;
    /**
     * Stored as given in the IMAGE_URL column; nothing here checks that the location exists.
     */
    private String imageUrl;

    public ScreenshotModel() {
    }

    public ScreenshotModel(Long id, String ctime, Integer type, Integer state, String deviceId, String imageUrl) {
        this.id = id;
        this.ctime = ctime;
        this.type = type;
        this.state = state;
        this.deviceId = deviceId;
        this.imageUrl = imageUrl;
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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
