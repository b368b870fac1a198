package com.evdazo.f3.android.util.base;

import java.security.MessageDigest;

/**
 * String checks and conversions.
 */
public class StringUtil {

	private StringUtil() {
	}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/** The number in value, or defaultValue when it is none. */
	public static int convertToInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String toMD5(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** An 11-digit mobile number starting with 1. */
	public static boolean IsUserNumber(String value) {
		return value != null && value.matches("1\\d{10}");
	}
}
