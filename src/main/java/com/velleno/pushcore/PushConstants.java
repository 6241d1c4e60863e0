/*
 * Preference key for the stored push token, and the what codes sent to callers' Handlers.
 */
package com.velleno.pushcore;

public class PushConstants {

    public final static String TOKEN_SAVE_NAME = "sub_token";

    public final static int SUB_ERROR = 1001;

    public final static int SUB_SUCCESS = 1002;

    public final static int INIT_SUCCESS = 1003;

    public final static int INIT_FAIL = 1004;

}
