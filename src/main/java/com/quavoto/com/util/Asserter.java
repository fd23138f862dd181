package com.quavoto.com.util;

public class Asserter {

	/**
	 * True for null or "".
	 */
	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
