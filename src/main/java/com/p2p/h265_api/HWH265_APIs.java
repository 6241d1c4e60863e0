/*
 * Declares static JNI entry points into the native HWH265_API library, which loads once when the
 * class is first initialized. Every method body, including the decoder-handle calls and
 * getVersion, lives in native code.
 */
package com.p2p.h265_api;

public class HWH265_APIs {

    static {
        System.loadLibrary("HWH265_API");
    }

    public static native int create(int nWidth, int nHeight);

    public static native int createWithChannel(int nChannel, int nWidth, int nHeight);

    public static native int decodeAU(int nhDecoder, byte[] byNal, int nWidth, byte[] outYUV, int nNalSize, int[] nOutSize);

    public static native int delete(int nhDecoder);

    public static native int decodeFrame();

    public static native int decodeAUSizeWithStringChannel(int nhDecoder, int[] nOutSize, byte[] byNal, int nWidth, int nHeight);

    public static native String getVersion();
}
