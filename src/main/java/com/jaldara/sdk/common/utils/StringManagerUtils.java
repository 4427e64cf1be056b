/*
 * Treats null, blank text and the text "null" as empty, even when padded, as in " null ".
 */
package com.jaldara.sdk.common.utils;

public class StringManagerUtils {

	/**
	 * null、空白或"null"都算空.
	 */
	public static boolean isNull(final String str) {
		return str == null || str.trim().length() == 0 || str.trim().equals("null");
	}
}
