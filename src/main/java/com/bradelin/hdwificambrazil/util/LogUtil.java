/*
 * Logging front end over android.util.Log: every method writes only when ServerConfig.isDebug is
 * true, using a fixed app tag unless a tag is passed in.
 */
package com.bradelin.hdwificambrazil.util;

import android.util.Log;

import com.bradelin.hdwificambrazil.base.ServerConfig;

/**
 * <p>日志输出代理类
 */
public  class LogUtil {
    private static final String TAG = "BradelinBrazilApp";

    public static void d(String msg) {
        if (ServerConfig.isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void v(String msg) {
        if (ServerConfig.isDebug) {
            Log.v(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (ServerConfig.isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (ServerConfig.isDebug) {
            Log.e(TAG, msg);
        }
    }

    public static void e(String tag, Exception e) {
        if (ServerConfig.isDebug) {
            // Logs only the message, without the stack trace; String.valueOf turns a null message
            // into "null".
            Log.e(tag, String.valueOf(e.getMessage()));
        }
    }

    public static void e(Exception e) {
        if (ServerConfig.isDebug) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public static void e(String tag, Throwable t) {
        if (ServerConfig.isDebug) {
            Log.e(tag, t.getMessage(), t);
        }
    }

    /**
     * 完整的错误日志输出，超过4000字符时分段输出
     */
    public static void eAll(String msg) {
        if(ServerConfig.isDebug){
            // Splits long text into chunks of at most 4000 characters, each logged as its own
            // entry; e.g. 9000 characters go out as 0–4000, 4000–8000 and 8000–9000.
            if(msg.length()>4000){
                int i = 0;
                while(i<msg.length()){
                    int j = i + 4000;
                    if(j<msg.length()){
                        e(msg.substring(i,j));
                    }else{
                        e(msg.substring(i,msg.length()));
                    }
                    i = j;
                }
            }else {
            	e(msg);
            }
        }
    }
}
