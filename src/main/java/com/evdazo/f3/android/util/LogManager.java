/*
 * Writes debug messages, and exceptions with their stack traces, to the Android log under one
 * fixed tag.
 */
package com.evdazo.f3.android.util;

import android.util.Log;

/**
 * The shell's log.
 */
public class LogManager {
	private static final String TAG = "TT";

	private LogManager() {
	}

	public static void d(String message) {
		Log.d(TAG, message);
	}

	public static void logEx(Exception e) {
		Log.e(TAG, e.toString(), e);
	}
}
