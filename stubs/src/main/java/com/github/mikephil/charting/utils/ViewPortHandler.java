// Stand-in for com.github.mikephil.charting.utils.ViewPortHandler of MPAndroidChart 3.0.x,
// which no registry here serves.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * The area of a chart view that the data is drawn in.
 */
public class ViewPortHandler {
	private final RectF contentRect = new RectF();

	/** The drawing area, in view pixels; the chart updates it when it draws. */
	public RectF getContentRect() {
		return contentRect;
	}
}
