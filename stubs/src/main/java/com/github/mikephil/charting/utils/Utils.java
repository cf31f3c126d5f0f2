// Stand-in for com.github.mikephil.charting.utils.Utils of MPAndroidChart 3.0.x,
// which no registry here serves.
package com.github.mikephil.charting.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Chart helpers.
 */
public final class Utils {
	private Utils() {
	}

	/**
	 * Formats number with digitCount decimals (rounded half up), with ',' between thousands when
	 * separateThousands is set: formatNumber(12345.6f, 0, true) is "12,346".
	 */
	public static String formatNumber(float number, int digitCount, boolean separateThousands) {
		StringBuilder pattern = new StringBuilder(separateThousands ? "#,##0" : "0");
		if (digitCount > 0) {
			pattern.append('.');
			for (int i = 0; i < digitCount; i++) {
				pattern.append('0');
			}
		}
		DecimalFormat format = new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US));
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format.format(new BigDecimal(Float.toString(number)));
	}
}
