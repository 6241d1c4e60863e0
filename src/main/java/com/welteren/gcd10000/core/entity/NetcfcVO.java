package com.welteren.gcd10000.core.entity;

/**
 * Network setting of a "p6s---" device, filled by Protocol_APIs.videoNetClientGetNetcfg: type 1 is
 * the wired card with its addresses as numbers (lowest byte first), otherwise the wireless card
 * with its addresses as text.
 */
public class NetcfcVO {
    public int type;
    /** 1 when the address comes from DHCP */
    public int dhcp;
    public String mac;
    /**
     * These are filled only when type is 1. They read lowest byte first, so 0x0101A8C0 gives
     * 192.168.1.1.
     */
    public long ip;
    public long netmask;
    public long gw;
    public long dns1;
    public long dns2;
    /**
     * The text forms are used when type is not 1.
     */
    public String s_ip;
    public String s_netmask;
    public String s_gw;
    public String s_dns1;
    public String s_dns2;
}
