package com.cs2.sps;

/**
 * Stands in for the Java API of the CS2 SPS SDK (a native library that can't be had): it only
 * keeps whether it is initialized. 0 no error, -1 already initialized, -2 not initialized.
 */
public class SPS_API {

    private static boolean initialized = false;

    public static synchronized int CS2_SPS_Initialize() {
        if (initialized) {
            return -1;
        }
        initialized = true;
        return 0;
    }

    public static synchronized int CS2_SPS_DeInitialize() {
        if (!initialized) {
            return -2;
        }
        initialized = false;
        return 0;
    }
}
