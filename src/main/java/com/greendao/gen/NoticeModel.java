/*
 * Holds one NOTICE_MODEL row: a key, a time text, two Integer codes and a device id, filled by
 * NoticeModelDao through the all-field constructor or the setters.
 */
package com.greendao.gen;

/**
 * An alarm notice received for a device.
 */
public class NoticeModel {
    /**
     * Stays null until the row is inserted, then holds the id SQLite assigned.
     */
    private Long id;
    private String ctime;
    /**
     * Boxed, so a NULL column comes back as null rather than 0.
     */
    private Integer type;
    private Integer state;
    private String deviceId;

    public NoticeModel() {
    }

    public NoticeModel(Long id, String ctime, Integer type, Integer state, String deviceId) {
        this.id = id;
        this.ctime = ctime;
        this.type = type;
        this.state = state;
        this.deviceId = deviceId;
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
}
