package com.ndt.ppcs_api;

/**
 * Stands in for the CS2 NDT SDK's network-detect result (the SDK can't be had); NDT_API fills it.
 */
public class st_NDT_NetInfo {

    /** 1 when the server answered the hello. */
    public byte bServerHelloAck = 0;
    String lanIP = "";
    int lanPort = 0;
    String wanIP = "";
    int wanPort = 0;

    public String getLanIP() {
        return lanIP;
    }

    public int getLanPort() {
        return lanPort;
    }

    public String getWanIP() {
        return wanIP;
    }

    public int getWanPort() {
        return wanPort;
    }
}
