package com.welteren.core.utils;

/**
 * Separators for DataConvertUtils; getValue is the text put between items (a regular expression
 * when splitting).
 */
public enum SignEnum {
	/**
	 * A comma has no special regex meaning, so it splits literally.
	 */
	COMMA(",");

	private final String value;

	SignEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
