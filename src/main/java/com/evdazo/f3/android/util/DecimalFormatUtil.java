package com.evdazo.f3.android.util;

import java.util.Locale;

/**
 * Number formatting for prices.
 */
public class DecimalFormatUtil {

	private DecimalFormatUtil() {
	}

	/** Two decimals, e.g. 33 gives "33.00". */
	public static String formatWith2(double value) {
		return String.format(Locale.US, "%.2f", value);
	}
}
