/*
 * Carries one device between the app and the account server. Only some fields have getters, so
 * several values (account, username, dtype, sn) are only written when a request is built.
 */
package com.bradelin.hdwificambrazil.model;

/**
 * A device stored on the account server: the POST body of addDevice/modify and an item of the
 * user's device list.
 */
public class UserDeviceModel {
    /**
     * Has a getter but no setter, so only data read from the server fills it; a locally built
     * request leaves it at 0.
     */
    private long id;
    private String account;
    private String username;
    private String did;
    private String alias;
    private String pwd;
    private String dtype;
    private String sn;

    public long getId() {
        return id;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setDtype(String dtype) {
        this.dtype = dtype;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
