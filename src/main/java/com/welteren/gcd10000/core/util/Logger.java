/*
 * Sends android.util.Log calls through one severity threshold: each method logs only when level is
 * at or below its own constant.
 */
package com.welteren.gcd10000.core.util;

import android.util.Log;

/**
 * 日志处理
 */
public class Logger {

    private final static int VERBOSE = 1;
    private final static int DEBUG = 2;
    private final static int INFO = 3;
    private final static int WARN = 4;
    private final static int ERROR = 5;
    private final static int SILENT = 6;

    /**
     * Fixed at SILENT (6), which is above every method's threshold, so as written all five methods
     * discard their messages.
     */
    private static int level = SILENT;

    public static void verbose(String tag, String msg) {
        if (level <= VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (level <= DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (level <= INFO) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (level <= WARN) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (level <= ERROR) {
            Log.e(tag, msg);
        }
    }
}
