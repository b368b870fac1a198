/*
 * Reads, replaces and removes the history string under one key of the private "tt_search_history"
 * preferences file. saveHistory overwrites the whole string, so callers pass the full history each
 * time.
 */
package com.evdazo.f3.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The shop search history, kept as one string in SharedPreferences ("" when there is none).
 */
public class SearchHistoryUtil {
	private static final String KEY = "ecc_search_history";

	private SearchHistoryUtil() {
	}

	public static String getCurrentHistory(Context context) {
		return preferences(context).getString(KEY, "");
	}

	public static void saveHistory(Context context, String history) {
		preferences(context).edit().putString(KEY, history).apply();
	}

	public static void clearHistory(Context context) {
		// After removal getCurrentHistory falls back to its default of "".
		preferences(context).edit().remove(KEY).apply();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("tt_search_history", Context.MODE_PRIVATE);
	}
}
