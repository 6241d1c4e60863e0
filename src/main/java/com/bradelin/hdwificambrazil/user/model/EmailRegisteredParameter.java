/*
 * Only setters exist: a caller fills the fields its request needs and leaves the rest null, and
 * nothing in this class reads them back.
 */
package com.bradelin.hdwificambrazil.user.model;

/**
 * POST body of e-mail registration and of a password change; fields left null are not sent.
 */
public class EmailRegisteredParameter {
    /**
     * Each call sets only its own subset of fields, so one class can serve both registration and a
     * password change.
     */
    private String account;
    private String pwd;
    private String npwd;
    private String cid;
    private String email;
    private String emailCode;
    private String sn;
    private String source;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setNpwd(String npwd) {
        this.npwd = npwd;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailCode(String emailCode) {
        this.emailCode = emailCode;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
