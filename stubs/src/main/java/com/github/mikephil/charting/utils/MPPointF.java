// Stand-in for com.github.mikephil.charting.utils.MPPointF of MPAndroidChart 3.0.x,
// which no registry here serves.
package com.github.mikephil.charting.utils;

/**
 * A point or offset in pixels.
 */
public class MPPointF {
	public float x;
	public float y;

	public MPPointF(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
