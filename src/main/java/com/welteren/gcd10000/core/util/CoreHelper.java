package com.welteren.gcd10000.core.util;

import android.util.Log;

/**
 * Byte and log helpers of the core.
 */
public class CoreHelper {

    private static final String TAG = "core";

    /**
     * The int as 4 bytes, lowest byte first, as the device protocol writes its numbers: 0xFF0001A3
     * gives A3 01 00 FF.
     */
    public static byte[] intToBytes(int value) {
        // >>> and the byte casts keep only each low 8 bits, so the sign does not matter: -1 gives
        // FF FF FF FF.
        return new byte[]{(byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24)};
    }

    /** priority is one of Log.VERBOSE .. Log.ASSERT. */
    public static void printLog(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void printLogWithStack(int priority, String tag, String msg, Throwable tr) {
        // The stack trace goes on the lines after msg, within one log entry.
        Log.println(priority, tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }
}
