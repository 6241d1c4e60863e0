package com.velleno.util;

/**
 * The push manager's log calls; they go to {@link ZwLog}.
 */
public class LogUtil {

    /**
     * Logs at error level under the caller's tag.
     */
    public static void error(String tag, String msg) {
        ZwLog.error(tag, msg);
    }
}
