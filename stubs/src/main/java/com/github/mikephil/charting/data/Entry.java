// Stand-in for com.github.mikephil.charting.data.Entry of MPAndroidChart 3.0.x,
// which no registry here serves.
package com.github.mikephil.charting.data;

/**
 * One value of a chart: y at position x.
 */
public class Entry {
	private final float x;
	private final float y;

	public Entry(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	@Override
	public String toString() {
		return "Entry, x: " + x + " y: " + y;
	}
}
