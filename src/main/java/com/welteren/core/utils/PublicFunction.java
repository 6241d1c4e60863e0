package com.welteren.core.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Byte helpers for the device protocol, whose numbers are little-endian (lowest byte first), and a
 * few file helpers.
 */
public class PublicFunction {

	private static final String TAG = "PublicFunction";

	/**
	 * Reads the bytes from start to end, both included, as one little-endian number: the command
	 * header's length at 12..15, its command code at 4..5.
	 */
	public static int getLong(byte[] buf, int start, int end) {
		int value = 0;
		for (int i = end; i >= start; i--) {
			// Builds from the highest byte down. & 0xFF stops negative bytes from sign-extending.
			// Bytes {0x34, 0x12} at 0..1 give 0x1234.
			value = (value << 8) | (buf[i] & 0xFF);
		}
		return value;
	}

	/**
	 * Writes value into the bytes from start to end, both included, lowest byte first; higher bytes
	 * that do not fit are dropped.
	 */
	public static void setLong(byte[] buf, int value, int start, int end) {
		for (int i = start; i <= end; i++) {
			buf[i] = (byte) value;
			// Unsigned shift, so a negative value does not refill with ones. 0x1234 into 0..1
			// writes 0x34, then 0x12.
			value >>>= 8;
		}
	}

	/** The 4 bytes at offset as a little-endian int. */
	public static int byteToInt(byte[] buf, int offset) {
		// Signed result: bytes FF FF FF FF read as -1.
		return getLong(buf, offset, offset + 3);
	}

	/** The first 4 bytes as a little-endian int. */
	public static int byteToInt(byte[] buf) {
		return byteToInt(buf, 0);
	}

	/** A copy of length bytes from start. */
	public static byte[] subByte(byte[] buf, int start, int length) {
		byte[] part = new byte[length];
		// Throws when start + length runs past the end of buf.
		System.arraycopy(buf, start, part, 0, length);
		return part;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest for positive values: 3 dp at density 1.5
		// gives 4.5 + 0.5, so 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static boolean fileIsExists(String path) {
		try {
			// A null path throws inside File and is reported as false.
			return new File(path).exists();
		} catch (Exception e) {
			return false;
		}
	}

	/** Creates the folder and its parents when missing. */
	public static void createPath(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * Saves the picture as a JPEG named fileName in dir (which ends with "/") and tells the media
	 * scanner, so the gallery lists it.
	 */
	public static void saveImageToGallery(Context context, Bitmap bitmap, String dir, String fileName) {
		File file = new File(dir + fileName);
		// try-with-resources closes the stream on both success and failure.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			Log.e(TAG, e.toString(), e);
			// No scan broadcast is sent when writing failed.
			return;
		}
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}
}
