package com.evdazo.f3.android.util.base;

import android.util.Log;

/**
 * Debug and error log lines, tagged by class or by name.
 */
public class LogUtil {
	private static final String TAG = "TT";

	private LogUtil() {
	}

	public static void d(String message) {
		Log.d(TAG, message);
	}

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void d(Class<?> clazz, String message) {
		Log.d(clazz.getSimpleName(), message);
	}

	public static void e(Class<?> clazz, String message) {
		Log.e(clazz.getSimpleName(), message);
	}
}
