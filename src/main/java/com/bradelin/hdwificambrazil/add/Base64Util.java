/*
 * Wraps commons-codec Base64: raw byte decoding, encoding to a String in the platform charset, and
 * decoding a Base64 string to UTF-8 text.
 */
package com.bradelin.hdwificambrazil.add;

import org.apache.commons.codec.binary.Base64;

public class Base64Util {
    public static byte[] decode(byte[] b) {
        return Base64.decodeBase64(b);
    }
    public static String encode(byte[] b) {
        return new String(Base64.encodeBase64(b));
    }
    public static String decodeData(String data) {
        return new String(Base64.decodeBase64(data), java.nio.charset.StandardCharsets.UTF_8);
    }
}
