package com.welteren.core.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashing helper.
 */
public class PwdPolicyUtils {

	/**
	 * MD5 of the UTF-8 text as 32 lower-case hex digits; null if MD5 is not available.
	 */
	public static String md5(String text) {
		try {
			// Throws NullPointerException on null text.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(32);
			for (byte b : digest) {
				// %02x keeps leading zeros, so byte 0x0a becomes "0a" and the result is always 32
				// digits.
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
