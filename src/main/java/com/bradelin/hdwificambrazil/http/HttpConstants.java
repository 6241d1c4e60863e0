/*
 * Error codes placed in the code field of JSON that the http helpers build themselves.
 * OkHttpUtil.doException uses -1 to -6 by exception type, and BaseService.ANALYZE_ERROR uses -99
 * for replies it cannot parse.
 */
package com.bradelin.hdwificambrazil.http;

public final class HttpConstants {

    public static final int NET_START = 10000;
    /**
     * IO错误
     */
    public static final int NET_ERROR_IO = -1;
    /**
     * 运行错误
     */
    public static final int NET_ERROR_RUN = -2;
    /**
     * 未联网
     */
    public static final int NET_ERROR_NONET = -3;
    /**
     * 连接超时
     */
    public static final int NET_ERROR_TIMEOUT = -4;
    /**
     * 未知错误
     */
    public static final int NET_ERROR_UNKNOW = -5;
    /**
     * 密钥错误
     */
    public static final int NET_ERROR_KEY_ERROR = -6;
    /**
     * 解析json出错
     */
    public static final int PARAMTER_ERROR = -99;
}
