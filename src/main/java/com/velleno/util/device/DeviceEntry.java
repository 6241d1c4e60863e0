package com.velleno.util.device;

/**
 * One entry of a decoded device string: its type, its address and its key.
 */
public class DeviceEntry {

    /**
     * Public and mutable; address and key are null when the entry had fewer fields.
     */
    public String type;
    public String address;
    public String key;

    public DeviceEntry(String type, String address, String key) {
        this.type = type;
        this.address = address;
        this.key = key;
    }
}
