/*
 * Serializable record of the front device on one recorder channel: its identity, address, login
 * and state. All values are kept as strings in public fields that the constructor sets.
 */
package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * A front device (IP camera) on a channel of the recorder.
 */
public class ChannalInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String index;
    public String uid;
    public String ipcAddress;
    public String ch;
    public String port;
    public String username;
    public String password;
    public String proto;
    public String status;

    /**
     * Every argument is stored exactly as passed, with no parsing or null checks, so numeric
     * values such as port and ch stay text.
     */
    public ChannalInfo(String index, String uid, String ipcAddress, String ch, String port, String username,
                       String password, String proto, String status) {
        this.index = index;
        this.uid = uid;
        this.ipcAddress = ipcAddress;
        this.ch = ch;
        this.port = port;
        this.username = username;
        this.password = password;
        this.proto = proto;
        this.status = status;
    }
}
