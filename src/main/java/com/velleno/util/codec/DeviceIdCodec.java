package com.velleno.util.codec;

/**
 * Turns the push core's encoded ids, keys and server strings into the text its SDK calls take.
 * Those values stay encoded in this build: decode hands the text on unchanged, and the stand-ins
 * behind the SDK calls treat it as an opaque name or key.
 */
public class DeviceIdCodec {

    /**
     * Returns its argument as is, so null in gives null out.
     */
    public static String decode(String text) {
        return text;
    }
}
