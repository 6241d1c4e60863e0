/*
 * Serializable pair of a channel number and its status text, both stored as given and read through
 * public fields.
 */
package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * Status of a channel of the recorder.
 */
public class ChannelStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    public String ch;
    public String status;

    public ChannelStatus(String ch, String status) {
        this.ch = ch;
        this.status = status;
    }
}
