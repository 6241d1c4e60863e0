package com.ndt.ppcs_api;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import standin.push.PushServer;

/**
 * Stands in for the Java API of the CS2 NDT SDK (a native library that can't be had). Each command
 * sent to a server DID goes to the in-process push-service stand-in {@link PushServer}, whose
 * reply is kept under the returned handle for NDT_PPCS_RecvFrom. Init strings, keys and server
 * strings are taken as opaque text; no host is contacted. Return codes are the NDT ones the
 * callers name: 0 no error, -1 already initialized, -2 not initialized, -9 buffer too small,
 * -12 invalid data or size, -13 invalid DID, -15 invalid handle.
 */
public class NDT_API {

    private static boolean initialized = false;
    private static int nextHandle = 0;
    private static final Map<Integer, byte[]> replies = new HashMap<>();

    public static synchronized int NDT_PPCS_Initialize(String initString, int udpPort, String myDid, String aes128Key) {
        if (initialized) {
            return -1;
        }
        initialized = true;
        return 0;
    }

    public static synchronized int NDT_PPCS_DeInitialize() {
        if (!initialized) {
            return -2;
        }
        initialized = false;
        replies.clear();
        return 0;
    }

    /** The version text; it carries the current UTC time as "UTCT=0x" and 8 hex digits. */
    public static String NDT_PPCS_GetAPIVersion(int[] version) {
        if (version != null) {
            version[0] = 0x01000000;
        }
        return String.format("NDT_API 1.0.0 UTCT=0x%08X", System.currentTimeMillis() / 1000);
    }

    /** The push service answers in-process, so its hello is acknowledged while initialized. */
    public static synchronized int NDT_PPCS_NetworkDetect(st_NDT_NetInfo netInfo, int timeoutMs) {
        if (!initialized) {
            return -2;
        }
        netInfo.lanIP = InetAddress.getLoopbackAddress().getHostAddress();
        netInfo.wanIP = netInfo.lanIP;
        netInfo.bServerHelloAck = 1;
        return 0;
    }

    public static synchronized int NDT_PPCS_SendTo(String did, byte[] data, int size, int mode) {
        if (!initialized) {
            return -2;
        }
        if (did == null || did.length() == 0) {
            return -13;
        }
        if (data == null || size <= 0 || size > data.length) {
            return -12;
        }
        String reply = PushServer.handle(did, new String(data, 0, size, StandardCharsets.UTF_8));
        replies.put(nextHandle, reply.getBytes(StandardCharsets.UTF_8));
        return nextHandle++;
    }

    public static int NDT_PPCS_SendToByServer(String did, byte[] data, int size, int mode, String serverString, String aes128Key) {
        return NDT_PPCS_SendTo(did, data, size, mode);
    }

    /** Copies the reply of handle into buf; size[0] gives the room and gets the reply length. */
    public static synchronized int NDT_PPCS_RecvFrom(int handle, byte[] buf, int[] size, int timeoutMs) {
        if (!initialized) {
            return -2;
        }
        byte[] reply = replies.get(handle);
        if (reply == null) {
            return -15;
        }
        if (reply.length > Math.min(size[0], buf.length)) {
            return -9;
        }
        System.arraycopy(reply, 0, buf, 0, reply.length);
        if (reply.length < buf.length) {
            buf[reply.length] = 0;
        }
        size[0] = reply.length;
        replies.remove(handle);
        return 0;
    }

    public static synchronized int NDT_PPCS_CloseHandle(int handle) {
        replies.remove(handle);
        return 0;
    }
}
