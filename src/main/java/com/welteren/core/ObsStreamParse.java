/*
 * Wraps the streamparse native library: static methods initialize the library, create parsers that
 * return int arrays, feed byte buffers to a parser by handle, and release them. Parsed frames come
 * back through the instance method getFrame, which hands each one to the ObsPlaybackManager
 * singleton.
 */
package com.welteren.core;

import com.welteren.gcd10000.core.device.ObsPlaybackManager;

/**
 * 码流分离接口
 */
public class ObsStreamParse {

	private static ObsStreamParse obsStreamParse;

	static {
		System.loadLibrary("streamparse");
	}
	
	public static ObsStreamParse getInstance(){
		if(null == obsStreamParse){
			obsStreamParse = new ObsStreamParse();
		}
		return obsStreamParse;
	}
	
	private ObsStreamParse() {}

	public static native int initialize();
	
	public static native int release();

	public static native int[] createStreamParse(int ap, String pathName);

	public static native int destroy(int hvd);

	public static native int input(int hvd, byte[] buf, int len);

	/**
	 * Unlike the other natives, this one is an instance method, so it is called on the object
	 * returned by getInstance.
	 */
	public native int initCallback();
	
	// Called from native code for every parsed frame
	public void getFrame(byte[] data, int offset, int hvd, int length, int timestamp, int width, int height, char channel, char type){
		// The arguments are reordered for onFrameData: the handle goes first, a constant 0 follows
		// the offset, and channel moves ahead of length.
		ObsPlaybackManager.getInstance().onFrameData(hvd, data, offset, 0, channel, length, timestamp, width, height, type);
	}
}
