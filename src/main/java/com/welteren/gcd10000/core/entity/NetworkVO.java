/*
 * Serializable settings of one network card, with every value kept as text; only the card type and
 * the MAC address can be read back.
 */
package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * One network card of the device ("wire" or "wireless").
 */
public class NetworkVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String type;
    private String dhcp;
    private String ip;
    private String netmask;
    private String gw;
    private String mac;
    private String dns1;
    private String dns2;

    /**
     * No parsing or validation happens here: DHCP flag, addresses and DNS servers are stored
     * verbatim, and null stays null.
     */
    public NetworkVO(String type, String dhcp, String ip, String netmask, String gw, String mac, String dns1,
                     String dns2) {
        this.type = type;
        this.dhcp = dhcp;
        this.ip = ip;
        this.netmask = netmask;
        this.gw = gw;
        this.mac = mac;
        this.dns1 = dns1;
        this.dns2 = dns2;
    }

    public String getType() {
        return type;
    }

    public String getMac() {
        return mac;
    }
}
