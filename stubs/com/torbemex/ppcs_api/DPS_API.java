package com.torbemex.ppcs_api;

import java.nio.charset.StandardCharsets;

import standin.push.PushServer;

/**
 * Stands in for the Java API of the DPS push SDK (a native library that can't be had). Tokens and
 * notices come from the in-process push-service stand-in {@link PushServer}; the server address,
 * port and key passed to DPS_Initialize are opaque and no host is contacted. Return codes: 0 no
 * error, -1 not initialized, -2 already initialized, -3 time out, -5 invalid argument.
 */
public class DPS_API {

    private static volatile boolean initialized = false;

    public static synchronized int DPS_Initialize(String serverIp, int serverPort, String key, int reserved) {
        if (initialized) {
            return -2;
        }
        initialized = true;
        return 0;
    }

    /** Ends the session; a DPS_RecvNotify waiting in it returns -1. */
    public static synchronized int DPS_DeInitialize() {
        if (!initialized) {
            return -1;
        }
        initialized = false;
        PushServer.wakeWaiters();
        return 0;
    }

    /** Writes a new token, ended by a zero byte, into buf. */
    public static int DPS_TokenAcquire(byte[] buf, int size) {
        if (!initialized) {
            return -1;
        }
        byte[] token = PushServer.newToken().getBytes(StandardCharsets.UTF_8);
        if (buf == null || size <= token.length || buf.length < size) {
            return -5;
        }
        System.arraycopy(token, 0, buf, 0, token.length);
        buf[token.length] = 0;
        return 0;
    }

    /**
     * Waits up to timeoutMs for a notice to token and copies it into buf, cut to the room that
     * len[0] and buf give; len[0] gets its length.
     */
    public static int DPS_RecvNotify(String token, byte[] buf, int[] len, int timeoutMs) {
        if (!initialized) {
            return -1;
        }
        if (token == null || token.length() == 0 || buf == null || len == null) {
            return -5;
        }
        String notice;
        try {
            notice = PushServer.takeNotice(token, timeoutMs, () -> initialized);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -3;
        }
        if (notice == null) {
            return initialized ? -3 : -1;
        }
        byte[] bytes = notice.getBytes(StandardCharsets.UTF_8);
        int n = Math.min(bytes.length, Math.min(buf.length, len[0]));
        System.arraycopy(bytes, 0, buf, 0, n);
        len[0] = n;
        return 0;
    }

    /** Seconds since the server last answered: the in-process server answers at once. */
    public static int DPS_GetLastAliveTime(int[] seconds) {
        if (!initialized) {
            return -1;
        }
        seconds[0] = 0;
        return 0;
    }
}
