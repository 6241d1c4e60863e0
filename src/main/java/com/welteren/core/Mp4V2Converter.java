/*
 * Binds static native calls from the mp4v2 and converter libraries, loaded in that order at class
 * initialization, each addressed by an int handle.
 */
package com.welteren.core;

public class Mp4V2Converter {
	static {
		System.loadLibrary("mp4v2");
		System.loadLibrary("converter");
	}
	public static native int initialize();
	public static native int[] createFile(int hvd, String pathName, String fileName, int presentationType, long movieRecordTime);
	public static native int destroy(int hvd);
	public static native int release();
	public static native double getProgress(int hvd);
}
