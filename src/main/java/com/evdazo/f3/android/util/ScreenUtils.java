/*
 * Reads the screen width in pixels and converts dp to pixels.
 */
package com.evdazo.f3.android.util;

import android.content.Context;

/**
 * Screen size and unit conversion.
 */
public class ScreenUtils {

	private ScreenUtils() {
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dip2px(Context context, float dip) {
		// Adds 0.5 before truncating in order to round: 3 dp at density 1.5 is 4.5, giving 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
