package com.torbemex.ppcs_api;

public class DPS_CONSTANTS {
	private static final String pkg = "com.torbemex.ppcs_api.";

	/**
	 * Built from the package prefix, so the broadcast action reads
	 * "com.torbemex.ppcs_api.PUSH_SUCCESS"; receivers must filter on this exact string.
	 */
	public static final String PUSH_SUCCESS = pkg + "PUSH_SUCCESS";

}
