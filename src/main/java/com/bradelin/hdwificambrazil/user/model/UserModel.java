package com.bradelin.hdwificambrazil.user.model;

/**
 * The signed-in user, as the login reply's data carries it; account is filled in by the app.
 */
public class UserModel {
    /**
     * userId and cid have getters only and come from the reply as sent.
     */
    private String userId;
    private String cid;
    private String account;

    public String getUserId() {
        return userId;
    }

    public String getCid() {
        return cid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
