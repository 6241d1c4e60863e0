package com.bradelin.hdwificambrazil.base;

/**
 * Where the account server is, and whether LogUtil writes. The server address comes from the
 * system property "hdwificam.server.url", so a run can point the app at a server of its own.
 */
public class ServerConfig {
    /**
     * Read once, when the class loads; set the property before first use.
     */
    public static String SERVER_URL = System.getProperty("hdwificam.server.url", "http://localhost:8080");

    public static boolean isDebug = true;
}
