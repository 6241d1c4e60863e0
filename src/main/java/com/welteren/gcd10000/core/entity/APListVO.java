/*
 * Serializable holder of one access point's SSID and signal text as given; only the SSID can be
 * read back.
 */
package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * A Wi-Fi access point seen by the device.
 */
public class APListVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String ssid;
    private String signal;

    public APListVO(String ssid, String signal) {
        this.ssid = ssid;
        this.signal = signal;
    }

    public String getSsid() {
        return ssid;
    }
}
