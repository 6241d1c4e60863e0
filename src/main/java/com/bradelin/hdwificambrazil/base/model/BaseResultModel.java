package com.bradelin.hdwificambrazil.base.model;

/**
 * The account server's reply envelope: code 0 is success, any other code comes with an error
 * text.
 */
public class BaseResultModel {
    private int code;
    private String error;

    public int getCode() {
        return code;
    }

    /**
     * Meaningful only when getCode() is not 0.
     */
    public String getError() {
        return error;
    }
}
