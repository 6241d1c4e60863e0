/*
 * Declares static JNI entry points into the native HWH265_GetWidth_API library, loaded at class
 * initialization. Each method takes a parameter-set byte buffer, its size and a type selector.
 */
package com.p2p.h265_api;

public class HWH265_GetWidth_APIs {

	 static {
	        System.loadLibrary("HWH265_GetWidth_API");
	    }
	 
    public static native int h264ParseSequenceParameterSet(byte[] spsBuffer, int spsSize, int[] info, int type);

    public static native int h265ParseSequenceParameterSet(byte[] spsBuffer, int spsSize, int[] info, int type);

    public static native int getSpsInfoFromFrame(byte[] spsBuffer, int spsSize, Integer Profile, Integer Level, Integer RefFrameCount, int type);

}
