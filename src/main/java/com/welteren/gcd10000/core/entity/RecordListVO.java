package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * One record of the device's card (or the cloud): start and end time, e.g. "20180412 08:08:08",
 * and record type. Gson fills it from an item of the reply's "record_list".
 */
public class RecordListVO implements Serializable {
    /**
     * With this fixed id, serialized copies stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String channel;
    private String type;
    private String start_time;
    private String end_time;
    private String file_name;

    /**
     * Gson builds instances with this constructor and then sets fields by name, so the reply's
     * keys must match these field names.
     */
    public RecordListVO() {
    }

    public RecordListVO(String channel, String type, String start_time, String end_time, String file_name) {
        this.channel = channel;
        this.type = type;
        this.start_time = start_time;
        this.end_time = end_time;
        this.file_name = file_name;
    }

    public String getType() {
        return type;
    }

    public String getStart_time() {
        return start_time;
    }

    /**
     * It takes the same text form as the reply, e.g. "20180412 08:08:08".
     */
    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }
}
