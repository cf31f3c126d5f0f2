// Stand-in for com.github.mikephil.charting.utils.ColorTemplate of MPAndroidChart 3.0.x,
// which no registry here serves.
package com.github.mikephil.charting.utils;

/**
 * Ready-made colour lists for charts.
 */
public final class ColorTemplate {
	/** Five soft pastel colours. */
	public static final int[] VORDIPLOM_COLORS = {
			rgb("#b5e48c"), rgb("#fde68a"), rgb("#fdba74"), rgb("#93c5fd"), rgb("#f9a8d4")
	};

	/** Four Material Design 500 colours: blue, green, amber, red. */
	public static final int[] MATERIAL_COLORS = {
			rgb("#2196f3"), rgb("#4caf50"), rgb("#ffc107"), rgb("#f44336")
	};

	private ColorTemplate() {
	}

	/** An opaque colour from "#rrggbb" (the '#' is optional). */
	public static int rgb(String hex) {
		String digits = hex.startsWith("#") ? hex.substring(1) : hex;
		return 0xFF000000 | Integer.parseInt(digits, 16);
	}
}
